/*
 * A text view that hands its drawing to an optional listener; the listener's return value decides
 * whether the normal text drawing also runs.
 */
package com.dalbero.library.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class HookTextView extends TextView {

    public HookTextView(Context context) {
        super(context);
    }

    /**
     * Views inflated from XML have no listener until setEventListener is called.
     */
    public HookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookTextView(Context context, ViewEventListener listener) {
        super(context);
        this.listener = listener;
    }

    private ViewEventListener listener;

    public void setEventListener(ViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean doDefault = true;
        if (listener != null) {
            // True runs the default drawing after the listener's drawing; false suppresses it.
            doDefault = listener.onDraw(this, canvas);
        }
        if (doDefault) {
            super.onDraw(canvas);
        }
    }
}
