package com.ixrolia.reader.smartoffice.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls back on a single tap, and leaves the touch to the view, so a WebView still scrolls and
 * zooms.
 */
public class OnClickWithOnTouchListener implements View.OnTouchListener {

    public interface OnClickListener {
        void onClick();
    }

    private final GestureDetector mGestureDetector;

    public OnClickWithOnTouchListener(Context context, final OnClickListener listener) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }
}
