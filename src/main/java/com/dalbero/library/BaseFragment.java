/*
 * Base for the app's screens. It keeps the host activity from attach on, swaps a fragment into a
 * container through that activity's support fragment manager, pops the back stack on back, and
 * writes debug logs.
 */
package com.dalbero.library;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class BaseFragment extends Fragment {
    /** Kept past detach: an answer that replaces the screen can come after the user left it. */
    private FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            // The back stack entry is named after the runtime class of the screen that asks for
            // the swap.
            transaction.addToBackStack(getClass().getName());
        }
        transaction.commit();
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void writeLog(String message) {
        Log.d("DevApp", message);
    }
}
