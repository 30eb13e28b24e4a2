/*
 * Handles Google Cloud Messaging intents passed on by GcmBroadcastReceiver. Only regular messages
 * with non-empty extras are acted on, and the receiver's wake lock is released for every intent at
 * the end. A message carrying text produces a status-bar notification that opens MainActivity with
 * extras chosen by the message type. It also turns the screen on for up to ten seconds and starts
 * TransparentActivity with the message fields. isAppOnForeground decides whether that launch
 * clears the existing task.
 */
package com.dalbero.tvdirect.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalbero.tvdirect.MainActivity;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.TransparentActivity;
import com.dalbero.tvdirect.receiver.GcmBroadcastReceiver;

import java.util.Iterator;
import java.util.List;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    
    public static final String TAG = "DevAppPush";

    public GCMIntentService() {
        super("GcmIntentService");
    }
    private static Dialog dialog;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Empty extras, send errors, deleted messages and unknown types all skip straight to the
        // wake lock release with no notification.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; send errors, deleted
             * messages and unknown types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

                /* If it's a regular GCM message, do some work. */
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it, then wake the screen
    // and show the message in TransparentActivity.
    private void sendNotification(Bundle data) {
        // Without a message extra, nothing at all happens: no notification, no wake lock and no
        // activity.
        String msg = data.getString("message");
    
	if(msg!=null)
	{
	    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    
	    String header = data.getString("header");
	    String type = data.getString("messageType");
	    if (header == null || header.length() == 0)
	    {
	        header = "TVDirect";
	    }
	    // productId stays 0 when the extra is missing or not numeric, since parseInt then throws
	    // and the catch swallows it; "42" gives 42 and "abc" gives 0.
	    int productId = 0;
	    try{
	    productId = Integer.parseInt(data.getString("productId"));
	    } catch (Exception e){}; // suppress exceptions because productId may be not set
	    
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		        this).setSmallIcon(R.drawable.dialog_icon)
		        .setContentTitle(header)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		        .setContentText(msg);
	    
	    Intent resultIntent = new Intent(this, MainActivity.class);
	    // Type "2" adds the product id as ViewProduct and type "3" adds a Command extra; type "1"
	    // or any other value opens MainActivity with no extra.
	    if ("1".equals(type)) {
	    }
	    else if ("2".equals(type)) {
		resultIntent.putExtra("ViewProduct", productId);
	    }
	    else if ("3".equals(type))
	    {
		resultIntent.putExtra("Command", TransparentActivity.COMMAND_SHOW_CHILD_AND_MOM);
	    }
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new message
	    // overwrites the previous extras; with the fixed NOTIFICATION_ID, the new notification
	    // also replaces the one shown.
	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
		    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(resultPendingIntent);

	    // Builds the notification and issues it.
	    Notification note = mBuilder.build();
	    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	    note.flags |= Notification.FLAG_AUTO_CANCEL;	   
	    mNotifyMgr.notify(NOTIFICATION_ID, note);

	    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
		    Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = pm.newWakeLock(
		    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
			    | PowerManager.ON_AFTER_RELEASE,
		    "MyWakeLock");
	    // The timed acquire lets the lock release itself after 10000 ms, and ON_AFTER_RELEASE
	    // keeps the screen on briefly after that.
	    wl.acquire(10000);
	    Intent i = new Intent(getApplicationContext(), TransparentActivity.class);
            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK is
            // added only when the app is not in the foreground, so that existing task is cleared
            // first.
            if (!isAppOnForeground(this)) {
               	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
               	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
	    i.putExtra("msg", msg);
	    // Type and header are passed as received, so header can be null or empty here even where
	    // the notification fell back to the default title.
	    i.putExtra("type", data.getString("messageType"));
	    i.putExtra("header", data.getString("header"));
	    i.putExtra("productId", productId);
	    this.startActivities(new Intent[] { i });
	}
    }
    
    /**
     * Returns true only when a running process named after this package has IMPORTANCE_FOREGROUND;
     * a null process list or no match gives false.
     */
    private boolean isAppOnForeground(Context context) {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return isOnForeground;
        }
        String packageName = context.getPackageName();
        Iterator<RunningAppProcessInfo> it =  appProcesses.iterator(); 
        while (it.hasNext()){
        	RunningAppProcessInfo appProcess = it.next();
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }
    
    

}
