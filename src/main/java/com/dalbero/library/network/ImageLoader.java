/*
 * Loads images into image views from an ImageCacheManager keyed by URL, and otherwise starts one
 * ImageDownloader per view. downloadHash maps each view to its most recent downloader, and
 * starting a new load cancels the previous one. Callbacks cache and show a bitmap only when its
 * URL still matches the view's current downloader. Work that touches the map runs under a lock on
 * downloadHash.
 */
package com.dalbero.library.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.dalbero.library.cache.ImageCacheManager;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoader implements ImageDownloadListener, Serializable {
    private LinkedHashMap<ImageView, ImageDownloader> downloadHash;
    private Context context;
    private ImageCacheManager cacheManager;

    public ImageLoader(Context context) {
        this.setContext(context);
        this.downloadHash = new LinkedHashMap<>();
        cacheManager = new ImageCacheManager();
    }

    public void loadImage(String url, ImageView view) {
        loadImage(url, view, null);
    }

    public void loadImage(String url, ImageView imageView, ImageLoaderListener listener) {
        synchronized (downloadHash) {
            if (!url.contains(".jpg") && !url.contains(".png")) {
                url = url + ".jpg";
            }

            // On a cache hit the bitmap is shown at once, and any pending download for the view is
            // cancelled so it cannot overwrite the picture later.
            if(!cacheManager.applyToImageView(url, imageView)){
                Log.d("DevApp", "downloadFromNetwork: " + url);
                downloadFromNetwork(url, imageView, listener);
            } else {
                Log.d("DevApp", "oldDownloader: " + url);
                ImageDownloader oldDownloader = downloadHash.get(imageView);
                if (listener != null) {
                    listener.onImageChanged(imageView);
                }
                if (oldDownloader != null) {
                    Log.d("DevApp", "Cancel: " + oldDownloader.url);
                    oldDownloader.cancel(true);
                }
            }
        }
    }

    public void loadImagePNG(String url, ImageView view) {
        // Java monitors are reentrant, so the nested lock taken in loadImage does not block.
        synchronized (downloadHash) {
            // Once .png is present, loadImage adds no .jpg suffix.
            if (!url.contains(".png")) {
                url = url + ".png";
            }
            loadImage(url, view);
        }
    }

    private void downloadFromNetwork(String url, ImageView imageView, ImageLoaderListener listener) {
        Log.d("DevApp", "DL: " + url);
        ImageDownloader oldDownloader = downloadHash.get(imageView);
        if (oldDownloader != null) {
            Log.d("DevApp", "Cancel: " + oldDownloader.url);
            oldDownloader.cancel(true);
        }
        // Clears the old picture while the new one loads.
        imageView.setImageBitmap(null);
        ImageDownloader imageDownloader = new ImageDownloader(imageView, this);
        // Replaces any existing view tag; older downloaders see the new tag and quit before
        // fetching.
        imageView.setTag(imageDownloader);
        imageDownloader.setTag(listener);
        imageDownloader.url = url;
        downloadHash.put(imageView, imageDownloader);
        imageDownloader.execute(url);

    }

    public void clear() {
        for (Map.Entry<ImageView, ImageDownloader> entry : downloadHash.entrySet()) {
            entry.getValue().cancel(true);
        }
        downloadHash.clear();
        // Also empties the bitmap cache and the view-to-entry mappings.
        cacheManager.cleanMemoryCache();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs on the main thread through onPostExecute. The view's entry is removed, and the bitmap
     * is cached and shown only if the view's current downloader has this URL and is not cancelled.
     */
    @Override
    public void onSuccess(Object returnObject, String returnUrl, Bitmap bitmap) {
        synchronized (downloadHash) {
            ImageView imageView = (ImageView) returnObject;
            ImageDownloader imageDownloader = downloadHash.get(imageView);
            downloadHash.remove(imageView);
            if (imageDownloader != null) {
                if (imageDownloader.url.equals(returnUrl) && !imageDownloader.isCancelled()) {
                    cacheManager.put(returnUrl, bitmap);
                    // Applying through the cache manager records the view's reference to the
                    // entry.
                    cacheManager.applyToImageView(returnUrl, imageView);
                    if (imageDownloader.getTag() != null) {
                        ImageLoaderListener listener = (ImageLoaderListener) imageDownloader.getTag();
                        listener.onImageChanged(imageView);
                    }
                } else {
                    Log.d("DevApp", "URL NOT Match");
                }
            }
        }


    }

    /**
     * Removes the view's entry only when it belongs to this URL, then logs which part of the
     * report is missing.
     */
    @Override
    public void onError(Object returnObject, String returnUrl, Exception exception) {
        synchronized (downloadHash) {
            ImageDownloader imageDownloader = downloadHash.get(returnObject);
            if (imageDownloader != null && imageDownloader.url.equals(returnUrl)) {
                downloadHash.remove(returnObject);
            }
        }
        if (returnUrl == null) {
            Log.d("DevApp", "returnUrl null");
        } else if (exception == null) {
            Log.d("DevApp", "exception null");
        } else {
            Log.d("DevApp", "download error: " + returnUrl + " " + exception.toString());
        }
    }

}
