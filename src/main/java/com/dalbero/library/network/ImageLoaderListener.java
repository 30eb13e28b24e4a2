/*
 * Called after an image view's picture is set, from the cache or from a download.
 */
package com.dalbero.library.network;

import android.widget.ImageView;

public interface ImageLoaderListener {
    public void onImageChanged(ImageView imageView);
}
