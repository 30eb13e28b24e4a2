/*
 * Wraps a bitmap for use as an LRU cache entry, with a reference counter, its size in kilobytes,
 * and the last image view it was given.
 */
package com.dalbero.library.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapRC {
    private Bitmap bitmap;
    private int referenceCounter = 0;
    private ImageView latestImageView;
    private int size;

    public BitmapRC(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Integer kilobytes: a 100x100 ARGB_8888 bitmap takes 40000 bytes, so this gives 39.
        this.size = bitmap.getByteCount() / 1024;
    }

    public void increaseCounter() {
        referenceCounter += 1;
    }

    public void decreaseCounter() {
        referenceCounter -= 1;
    }

    public void setLatestImageView(ImageView latestImageView) {
        this.latestImageView = latestImageView;
    }

    public int getSize() {
        return size;
    }

    /**
     * Only reports whether the bitmap is null or already recycled, and changes no state.
     */
    public boolean tryRecycle() {
        if (bitmap == null) {
            return true;
        } else if (bitmap.isRecycled()) {
            return true;
        } else {
            return false;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
