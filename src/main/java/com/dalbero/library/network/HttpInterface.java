/*
 * Sends one form-encoded POST on a background thread and reports back on the main thread.
 * doInBackground writes the parameters as UTF-8, copies the answer into a byte buffer and keeps
 * any exception in a field. onPostExecute then hands either that exception or the body to the
 * listener. Callers set url, parameters and listener before execute, and encode makes single
 * values fit to go into the parameters string.
 */
package com.dalbero.library.network;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the parameters to the url and hands the answer's body to the listener.
 */
public class HttpInterface extends AsyncTask<Void, Void, String> {
    public String url;
    public String parameters;
    public HttpListener listener;
    private Exception exception;

    /** A value as a form parameter: percent-encoded UTF-8, and empty when there is none. */
    public static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // Null parameters are sent as an empty body.
            out.write((parameters == null ? "" : parameters).getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ImageDownloader.copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any exception leaves the result null and is kept for onPostExecute, for example a
            // bad url or the IOException that getInputStream throws on an error status.
            exception = e;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener, both the result and any error are dropped.
        if (listener == null) {
            return;
        }
        if (exception != null) {
            listener.onError(exception);
        } else {
            listener.onSuccess(result);
        }
    }
}
