/*
 * Keeps bitmaps in an LRU memory cache keyed by string and tracks which image view currently shows
 * which cached entry. Entry sizes are counted in kilobytes, so the cache limit is a memory budget
 * rather than an entry count. applyToImageView drops a view's earlier mapping before it records
 * the new one, so each view maps to at most one entry.
 */
package com.dalbero.library.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheManager {

    private LruCache<String, BitmapRC> memoryCache;
    private Map<ImageView, BitmapRC> imageViewReference;

    public ImageCacheManager() {
        // Heap limit in kilobytes, the same unit sizeOf returns; a 64 MB heap gives 65536, so the
        // cache holds up to 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        Log.d("DevApp", "Cache size: " + cacheSize);
        memoryCache = new LruCache<String, BitmapRC>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapRC bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getSize();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapRC oldValue, BitmapRC newValue) {
                oldValue.tryRecycle();
            }
        };
        imageViewReference = new HashMap<>();

    }

    public Bitmap get(String key) {
        BitmapRC bm = memoryCache.get(key);
        return bm == null ? null : bm.getBitmap();
    }

    public void put(String key, Bitmap bitmap) {
        // Inserts only when the key is absent, so the first bitmap stored under a URL is the one
        // kept.
        if (memoryCache.get(key) == null) {
            memoryCache.put(key, new BitmapRC(bitmap));
        }
    }

    public boolean applyToImageView(String key, ImageView imageView) {
        BitmapRC bitmap = memoryCache.get(key);
        if (bitmap == null) {
            return false;
        } else {
            // Releases the view's earlier entry first, so that entry's counter is not left raised.
            removeReference(imageView);
            imageView.setImageBitmap(bitmap.getBitmap());
            bitmap.increaseCounter();
            imageViewReference.put(imageView, bitmap);
            bitmap.setLatestImageView(imageView);
            return true;
        }
    }

    public boolean removeReference(ImageView imageView) {
        BitmapRC bmRef = imageViewReference.get(imageView);
        if (bmRef != null) {
            imageViewReference.remove(imageView);
            bmRef.decreaseCounter();
            bmRef.tryRecycle();
            return true;
        } else {
            return false;
        }

    }

    public void cleanMemoryCache() {
        for (Map.Entry<ImageView, BitmapRC> entry : imageViewReference.entrySet()) {
            BitmapRC bmRef = entry.getValue();
            bmRef.tryRecycle();
        }
        imageViewReference.clear();
        // Calls entryRemoved for every entry still in the cache.
        memoryCache.evictAll();
    }

    public int size() {
        // Sum of the sizeOf values, which is kilobytes in use rather than an entry count.
        return memoryCache.size();
    }
}
