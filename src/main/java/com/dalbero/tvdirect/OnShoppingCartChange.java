/*
 * Single no-argument callback, onChanged, which implementers receive as change notifications.
 */
package com.dalbero.tvdirect;

public interface OnShoppingCartChange {
    public void onChanged();
}
