/*
 * Checks whether Play Services can be used on the device and can show the library's resolution
 * dialog for errors the user can fix; any result other than success returns false.
 */
package com.dalbero.library.googleservice;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalbero.library.BaseActivity;

public class GoogleServiceUtility {
    /**
     * Request code passed to the error dialog for its resolution activity.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**checkGooglePlayServices**/
    public static boolean isServiceAvailable(BaseActivity context, boolean showErrorDialog) {
        // Check device for Play Services APK.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // Errors the user cannot fix return false without showing a dialog.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if (showErrorDialog) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                            PLAY_SERVICES_RESOLUTION_REQUEST);
                    // getErrorDialog may return null.
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
            return false;
        }
    }

}
