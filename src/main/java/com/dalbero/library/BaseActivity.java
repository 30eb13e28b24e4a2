/*
 * An activity base class that records whether it has been destroyed and holds a fragment reference
 * set from outside. It also shows one-button alert dialogs that cannot be dismissed by the back
 * key or a tap outside.
 */
package com.dalbero.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

    private boolean destroyed = false;
    private BaseFragment currentFragment;

    public void alert(String title, String message, String button) {
        alert(title, message, button, null);
    }

    /**
     * A null listener still shows the button, and tapping it just closes the dialog.
     */
    public void alert(String title, String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, listener)
                .show();
    }

    public boolean activityDestroyed() {
        return destroyed;
    }

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    protected void onDestroy() {
        // Set before calling the superclass, so the flag already reads true once teardown starts.
        destroyed = true;
        super.onDestroy();
    }
}
