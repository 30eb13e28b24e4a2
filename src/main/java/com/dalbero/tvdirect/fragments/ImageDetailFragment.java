/*
 * Shows a single picture fitted into a plain ImageView. The url travels in the fragment's
 * arguments, while the loader is passed in directly.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbero.library.BaseFragment;
import com.dalbero.library.network.ImageLoader;

/**
 * One product picture in the product detail's pager.
 */
public class ImageDetailFragment extends BaseFragment {

    private static final String KEY_URL = "key_url";

    private ImageLoader imageLoader;

    public static ImageDetailFragment newInstance(String url, ImageLoader imageLoader) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        // The loader is a plain field, not an argument, so a fragment that the system recreates
        // after a configuration change starts without it.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (imageLoader == null) {
            // In that case a new loader for the activity takes its place.
            imageLoader = new ImageLoader(getActivity());
        }
        imageLoader.loadImage(getArguments().getString(KEY_URL), image);
        return image;
    }
}
