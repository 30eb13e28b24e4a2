/*
 * Callback pair: a string result on success, or the exception on failure.
 */
package com.dalbero.library.network;

public interface HttpListener {

    public void onSuccess(String result);
    public void onError(Exception exception);

}
