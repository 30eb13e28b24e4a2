/*
 * Draw hook used by HookTextView; returning false skips the default drawing.
 */
package com.dalbero.library.customviews;

import android.graphics.Canvas;
import android.view.View;

public interface ViewEventListener {

    boolean onDraw(View widget, Canvas canvas);

}
