/*
 * Receives the registration id, or an empty string when registration failed.
 */
package com.dalbero.library.googleservice;

public interface CloudMessageListener {
    public void onRegisterIdLoaded(String registerKey);
}
