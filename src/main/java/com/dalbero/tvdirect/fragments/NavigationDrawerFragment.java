/*
 * Inflates the side menu layout and returns it without attaching it to the container. It holds no
 * state and adds no listeners.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbero.library.BaseFragment;
import com.dalbero.tvdirect.R;

/**
 * The side menu; MainActivity.setupNavigationDrawer fills it.
 */
public class NavigationDrawerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }
}
