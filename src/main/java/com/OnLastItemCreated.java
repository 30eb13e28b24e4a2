/*
 * Declares a single callback with no arguments and no result.
 */
package com;

public interface OnLastItemCreated {
    public void onLastItemCreated();
}
