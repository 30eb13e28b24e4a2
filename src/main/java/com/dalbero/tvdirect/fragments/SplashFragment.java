/*
 * Shows the logo scaled to the screen width while it sends an initialize request, after first
 * getting a cloud messaging registration ID if Google services are available. When a successful
 * reply arrives, the data is applied and the fragment waits out the rest of a minimum display
 * time, then opens the ask screen or home. Navigation is locked on creation. The switch runs
 * through a Handler: onPause cancels it, onResume posts it again, and the runnable clears the
 * handler once it runs so the switch happens only once.
 */
package com.dalbero.tvdirect.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbero.library.BaseFragment;
import com.dalbero.library.googleservice.CloudMessage;
import com.dalbero.library.googleservice.CloudMessageListener;
import com.dalbero.library.googleservice.GoogleServiceUtility;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.MainActivity;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.fragments.ask.AskBasicFragment;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;

public class SplashFragment extends BaseFragment
{
    /**
     * Non-null only from a successful initialize until the switch runs; onPause and onResume test
     * it before using the runnable.
     */
    private SwitchFragmentRunnable switchRunnable;
    private Handler handler;
    /**
     * Minimum splash time in milliseconds, counted from when the initialize request starts;
     * setDuration must be called before that request begins.
     */
    private int duration = 2000;


    public void setDuration(int duration)
    {
        this.duration = duration;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Application.getInstance().setNavigationLock(1);

        ViewGroup splash = (ViewGroup)inflater.inflate(R.layout.fragment_splash, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ImageView logo = (ImageView)splash.findViewById(R.id.pic_tvd_logo);
        // The logo is 60% of the screen width with a 466:161 shape; a 1080-pixel screen gives
        // width 648, ratio about 1.39 and height 223.
        int logoWidth = (int)(size.x * 0.6F);
        float ratio = logoWidth / 466.0F;
        int logoHeight = (int)(161.0F * ratio);
        logo.getLayoutParams().width = logoWidth;
        logo.getLayoutParams().height = logoHeight;

        boolean isAvailable = GoogleServiceUtility.isServiceAvailable(
                Application.getInstance().getActivity(),
                true);
        final MainActivity activity = (MainActivity)getActivity();
        final String appVersion = activity.getAppVersion();

        if (isAvailable)
        {
            CloudMessage cloudMessage = new CloudMessage(
                    Application.getInstance().getActivity(),
                    activity.getSenderID(),
                    activity.getVersionCode());
            // Initialize waits for the registration ID callback; without Google services it starts
            // at once with an empty ID.
            cloudMessage.loadRegisterID(
                    new CloudMessageListener()
                    {
                        @Override
                        public void onRegisterIdLoaded(String registeredId)
                        {
                            Log.d("DevApp", "Registration Code: " + registeredId);
                            syncInitializeData(SplashFragment.this, appVersion, registeredId, duration);
                        }
                    });
        }
        else
            syncInitializeData(this, appVersion, "", duration);

        return splash;
    }


    private void syncInitializeData(
            final BaseFragment fragment,
            final String appVersion,
            final String gcmRegisterId,
            final int duration)
    {
        final long startTime = System.currentTimeMillis();

        // The progress display is off during the splash request and is turned back on after a
        // successful reply.
        Application.getInstance().getWebService().setDisplayProgress(false);
        Application.getInstance().getWebService().initialize(
                appVersion,
                gcmRegisterId,
                new OnWebServiceResponse()
                {
                    public void onResponse(WebServiceResponse response, Object data)
                    {
                        // A null response is handled like a successful one; any other failure
                        // shows an error alert whose button closes the activity.
                        if (response == null || response.isSuccess())
                        {
                            Application.getInstance().getWebService().setDisplayProgress(true);
                            InitializeResponse initializeResponse = (InitializeResponse)data;
                            Application.getInstance().applyInitialize(initializeResponse);
                            long elapse = (System.currentTimeMillis() - startTime);
                            // Remaining wait is duration minus elapsed time: with 2000 ms and a
                            // reply after 1500 ms it waits 500 ms; a reply after 2500 ms gives
                            // -500, which is clamped to 0 so the switch is posted at once.
                            long remainDuration = duration - elapse;

                            if (remainDuration < 0)
                                remainDuration = 0;

                            switchRunnable = new SwitchFragmentRunnable(SplashFragment.this);
                            // The runnable moves its work to the UI thread with runOnUiThread,
                            // whatever thread this handler runs on.
                            handler = new Handler();
                            handler.postDelayed(switchRunnable, remainDuration);
                        }
                        else
                        {
                            Application.getInstance().alert("alert_error_data", "alert_button_ok",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Application.getInstance().getActivity().finish();
                                        }
                                    });
                        }
                    }
                });
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Cancels a pending switch while the fragment is paused.
        if (handler != null)
            handler.removeCallbacks(this.switchRunnable);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Posts with no delay, so a switch cancelled by onPause runs as soon as the fragment
        // returns, even if the wait had not ended.
        if (handler != null)
            handler.post(this.switchRunnable);
    }


    /**
     * Does the move away from the splash: sets up the navigation drawer, then shows the ask screen
     * or home from the given fragment.
     */
    private class SwitchFragmentRunnable implements Runnable
    {
        private BaseFragment fromFragment;

        public SwitchFragmentRunnable(BaseFragment fromFragment)
        {
            this.fromFragment = fromFragment;
        }


        @Override
        public void run()
        {
            Activity activity = Application.getInstance().getActivity();

            activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Cleared first so a later onResume does not post the switch again.
                        handler = null;
                        Application.getInstance().getActivity().setupNavigationDrawer();

                        // At least one ask in Application opens AskBasicFragment in
                        // home_container; otherwise home is loaded.
                        if (Application.getInstance().getAsks().size() > 0)
                        {
                            Application.getInstance().getWebService().setDisplayProgress(true);
                            fromFragment.replaceFragment(new AskBasicFragment(), R.id.home_container, false);
                        }
                        else
                            Application.getInstance().loadHomeFragment(fromFragment);
                    }
                });
        }
    }
}
