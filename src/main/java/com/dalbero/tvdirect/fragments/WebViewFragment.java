package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;

/**
 * Fragment that shows a web page in a WebView.
 */
public class WebViewFragment extends TVDFragment {
    /** Containing web page path. */
    private String webUrl;

    /** Key to be used to pass web page path in arguments. */
    private static String KEY_WEB_URL="web_url";

    /**
     * Creates a WebViewFragment to load html page.
     * @param webUrl page url, absolute or relative to the server address
     * @return created WebViewFragment
     */
    public static WebViewFragment newInstance(String webUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_WEB_URL, webUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads arguments and put them to internal data member.
     */
    public void loadArguments() {
        Bundle arguments = getArguments();
        // Without arguments the fragment was not built through newInstance, so there is no page to
        // load and it fails at once.
        if(arguments == null) {
            throw new RuntimeException("WebView arguments is null");
        }

        webUrl = arguments.getString(KEY_WEB_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        // Must run before webUrl is read below.
        loadArguments();

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = (WebView)rootView.findViewById(R.id.web_view);
        if (webUrl.contains("://") == false)
        {
            webUrl = "http://" + Application.ServerAddress + "/" + webUrl;
        }
        
        webView.loadUrl(webUrl);
        return rootView;
    }
}
