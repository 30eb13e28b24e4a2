/*
 * Dialog click listener that keeps a MainActivity reference and ignores every button press, since
 * onClick has an empty body.
 */
package com.dalbero.tvdirect;

import android.content.DialogInterface;

class MainActivityClosure implements DialogInterface.OnClickListener {

    MainActivityClosure(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    final MainActivity mainActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
