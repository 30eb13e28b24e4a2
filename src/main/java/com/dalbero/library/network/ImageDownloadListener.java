/*
 * Download callbacks that pass back the caller's object and URL, so results can be matched to
 * requests.
 */
package com.dalbero.library.network;

import android.graphics.Bitmap;

public interface ImageDownloadListener {

    public void onSuccess(Object returnObject, String returnUrl, Bitmap bitmap);

    public void onError(Object returnObject, String returnUrl, Exception exception);

}
