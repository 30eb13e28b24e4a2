/*
 * Callback that receives a single int size when a change is reported.
 */
package com.dalbero.library.network;

public interface ImagePoolChangeListener {
    public void onChanged(int size);
}
