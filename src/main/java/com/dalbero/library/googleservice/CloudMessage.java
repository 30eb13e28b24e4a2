/*
 * Gets a cloud messaging registration id for a sender on a background thread and hands it to a
 * listener on the main thread. It also reads an id stored in private shared preferences, which
 * counts only while the stored version code equals the current application version.
 */
package com.dalbero.library.googleservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalbero.library.BaseActivity;

import java.io.IOException;

public class CloudMessage {
    private final static String CLOUD_MESSAGE_KEY = "CLOUD_MESSAGE_KEY";
    private final static String CLOUD_MESSAGE_REG_ID = "CLOUD_MESSAGE_REG_ID";
    private final static String CLOUD_MESSAGE_REG_VERSION = "CLOUD_MESSAGE_REG_VERSION";

    private BaseActivity context;
    private String senderId;

    public CloudMessage(BaseActivity context, String senderId, int applicationVersionCode) {
        this.context = context;
        this.senderId = senderId;
        getStoredRegistrationId(context, applicationVersionCode);
    }

    /*check if already stored*/
    private String getStoredRegistrationId(BaseActivity context, int applicationVersionCode) {
        final SharedPreferences preferences = context.getSharedPreferences(
                CLOUD_MESSAGE_KEY, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(CLOUD_MESSAGE_REG_ID, "");
        if (registrationId.isEmpty()) {
            return registrationId;
        }
        // A missing version reads as Integer.MIN_VALUE, so it mismatches any real version code;
        // for example, stored version 3 against current version 4 returns an empty string.
        int registeredVersion = preferences.getInt(CLOUD_MESSAGE_REG_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != applicationVersionCode) {
            return "";
        }
        return registrationId;
    }

    public void loadRegisterID(final CloudMessageListener listener) {
        // Registration blocks on the network, so it runs in doInBackground on the thread pool
        // executor instead of the default serial one.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                String regid;
                try {
                    regid = gcm.register(senderId);
                } catch (IOException ex) {
                    // The listener receives an empty string on failure, not an exception.
                    regid = "";
                }
                return regid;
            }

            @Override
            protected void onPostExecute(String regid) {
                listener.onRegisterIdLoaded(regid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
}
