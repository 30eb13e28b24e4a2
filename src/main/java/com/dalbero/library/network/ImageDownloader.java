/*
 * An AsyncTask that reads an image URL fully into memory, reads the image's bounds, picks a
 * power-of-two sample size and decodes a reduced bitmap. It then reports the bitmap or the failure
 * to a listener, along with the caller's object and URL. If the caller object is a View whose tag
 * holds a different downloader, the task quits before fetching. After reporting, it drops its
 * references to the caller, listener and exception.
 */
package com.dalbero.library.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
    /**
     * The loader reads this to match callbacks; it is set before execute and again from params[0].
     */
    public String url;
    private Object returnObject;
    private Exception exception;
    private Object tag;
    private ImageDownloadListener listener;

    public ImageDownloader(Object returnObject, ImageDownloadListener listener) {
        this.listener = listener;
        this.returnObject = returnObject;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (isCancelled()) {
            return null;
        }
        this.url = params[0];


        if (returnObject instanceof View) {
            Object tag = ((View) returnObject).getTag();
            // The loader tags each view with its newest downloader, so a different downloader in
            // the tag means this task is out of date.
            if (tag != this) {
                if (tag instanceof ImageDownloader) {
                    Log.d("DevApp", "Cancelled URL: " + url);
                    return null;
                }
            }
        }


        Bitmap bitmap = null;
        try (InputStream in = new URL(this.url).openStream()) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            copy(in, bout);
            // The buffered bytes let the image be read twice, once for its bounds and once for its
            // pixels.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bout.toByteArray());
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(byteArrayInputStream, null, options);

                int reqHeight = 0;
                int reqWidth = 0;
                // Targets half the source dimensions when the caller is an image view.
                if (returnObject instanceof ImageView) {
                    reqWidth = (int) (options.outWidth / 2f);
                    reqHeight = (int) (options.outHeight / 2f);

                }
                // A width of zero, from callers that are not image views or from bounds under 2
                // pixels, falls back to 100x100.
                if (reqWidth == 0) {
                    reqHeight = 100;
                    reqWidth = 100;
                }
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                options.inJustDecodeBounds = false;

                // reset goes back to position 0, the default mark, for the full decode.
                byteArrayInputStream.reset();
                bitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, options);
                byteArrayInputStream.close();
                bout.close();
                if (this.isCancelled()) {
                    bitmap.recycle();
                    return null;
                }
            } catch (OutOfMemoryError ome) {
                Log.d("DevApp", "OUT OF MEMORY");
                System.gc();
                Log.d("DevApp", "Canceled(OUT OF MEMORY): " + url);
                this.cancel(true);
                return null;
            }
        } catch (Exception e) {
            // Kept for onError; a null bitmap with no exception means decoding produced nothing or
            // the task quit as out of date.
            exception = e;
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Copies until the end of the stream in 256-byte chunks and returns the total number of bytes
     * copied.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1 << 8];    // 256B
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1000x800 image with 100x100 requested halves to 500x400; the loop doubles the
        // sample size to 2, then 4, and stops because 100 is not above 100, giving 4.
        if (height > reqHeight || width > reqWidth) {

            // Largest power of two that keeps both half dimensions above the requested size
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (!this.isCancelled()) {

            if (bitmap == null) {
                if (listener != null) {
                    listener.onError(returnObject, url, exception);
                }

            } else {
                if (listener != null) {
                    listener.onSuccess(returnObject, url, bitmap);
                }
            }

        }
        // Cleared so the finished task no longer holds the view or the listener.
        returnObject = null;
        listener = null;
        exception = null;


    }

    public Object getTag() {
        return tag;
    }

    /**
     * The loader stores its ImageLoaderListener here.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
