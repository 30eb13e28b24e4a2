/*
 * Pages a banner shelf with one extra page at each end so the pager can wrap around. The count is
 * size + 2, and each page builds a HomeBannerFragment for the shelf index its position maps to.
 */
package com.dalbero.tvdirect.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.data.ShelfItem;

import java.util.ArrayList;

public class HomeBannerAdapter extends FragmentPagerAdapter {

    /**
     * These fields are static, so every adapter instance uses the values passed to the most
     * recently constructed one.
     */
    private static ImageLoader mImageLoader;
    private static ArrayList<ShelfItem> mShelf;
    private static int mSize;

    public HomeBannerAdapter(FragmentManager fm, int size, ArrayList<ShelfItem> shelf, ImageLoader imageLoader) {
        super(fm);
        mSize = size;
        mShelf = shelf;
        mImageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int pos) {

        // first and last pages mirror the opposite ends so the banner can wrap around
        int index = (pos == 0) ? mSize - 1 : (pos - 1) % mSize;

        return HomeBannerFragment.newInstance(index, mSize, pos, mShelf, mImageLoader);
    }

    @Override
    public int getCount() {
        return mSize + 2;
    }

}
