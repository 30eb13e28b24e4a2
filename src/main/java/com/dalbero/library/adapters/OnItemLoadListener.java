/*
 * Callback given a view, its data item and position, returning a view.
 */
package com.dalbero.library.adapters;

import android.view.View;

public interface OnItemLoadListener {
    public View OnItemLoad(View view, Object item, int position);

}
