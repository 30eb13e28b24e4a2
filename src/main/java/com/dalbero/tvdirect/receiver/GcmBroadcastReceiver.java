/*
 * Forwards every received broadcast to GCMIntentService in this package as a wakeful service
 * start, then sets the broadcast result to OK.
 */
package com.dalbero.tvdirect.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalbero.tvdirect.services.GCMIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hand the message to GCMIntentService, holding a wake lock until it is done.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks an ordered broadcast as handled with RESULT_OK.
        setResultCode(Activity.RESULT_OK);
    }
}
