/*
 * Shows one banner image from a shelf and, when tapped, opens the scheme URL given by that shelf
 * item's parameters. newInstance stores the indexes and the shelf in the arguments bundle and
 * passes the image loader as a plain field. onCreate reads them back before onCreateView uses
 * pageIndex to pick the shelf item whose icon and parameters apply.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ShelfItem;

import java.util.ArrayList;
import java.util.Map;

public class HomeBannerFragment extends TVDFragment {

    private ImageLoader mImageLoader;
    private int pageIndex;
    private int mRealPos;
    private ArrayList<ShelfItem> mShelf;
    private int mSize;

    // Test parameters: product, category and link
    private String[] testParameters = {"product=221", "category=10&special=1&title=Banner Product", "link=Web/TVDSupport.aspx"};

    public static HomeBannerFragment newInstance(int pageIndex, int size, int realPos, ArrayList<ShelfItem> shelf, ImageLoader imageLoader) {
        HomeBannerFragment homeBannerFragment = new HomeBannerFragment();
        Bundle args = new Bundle();
        args.putInt("pageInt", pageIndex);
        args.putInt("sizeInt", size);
        args.putInt("realInt", realPos);
        args.putSerializable("shelf", shelf);
        // The loader is not in the bundle, so a fragment the system recreates lacks it, and
        // onCreate then falls back to getImageLoader().
        homeBannerFragment.mImageLoader = imageLoader;
        homeBannerFragment.setArguments(args);
        return homeBannerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageIndex = getArguments().getInt("pageInt", 0);
        mSize = getArguments().getInt("sizeInt", 0);
        mRealPos = getArguments().getInt("realInt", 0);
        mShelf = (ArrayList<ShelfItem>) getArguments().getSerializable("shelf");
        if (mImageLoader == null) {
            mImageLoader = getImageLoader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_home_banner, container, false);

        ImageView image = (ImageView) rootView.findViewById(R.id.imageBanner);

        // Bumps an application-wide counter each time a banner view is created, then logs the new
        // value.
        Application.getInstance().setCount(Application.getInstance().getCount() + 1);

        Log.i("Count :", "" + Application.getInstance().getCount());

        mImageLoader.loadImage(mShelf.get(pageIndex).getIconUrl(), image);

        rootView.setOnClickListener(new View.OnClickListener() {
            // Parameters are read once, when the view is built, not at tap time.
            final String parameters = mShelf.get(pageIndex).getParameters();

            @Override
            public void onClick(View v) {

                // Empty parameters make the tap a no-op; otherwise they are parsed into a
                // key-value map and handed to the application to open.
                if (!parameters.isEmpty()) {
                    Map<String, String> query = Application.getInstance().onQuerySchemeUrl(parameters);
                    Application.getInstance().onOpenSchemeUrl(query);
                }

            }
        });

        return rootView;
    }
}
