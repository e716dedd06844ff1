/*
 * Turns each gesture into two callbacks: pressed on ACTION_DOWN, and released on ACTION_UP or
 * ACTION_CANCEL. Each callback is mirrored into the view's pressed state. The superclass touch
 * handling is not called, so this view never performs a click.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that reports when it is pressed and released (the compare button).
 */
public class TouchStateImageView extends AppCompatImageView {

    public interface OnTouchStateChangedListener {
        void onTouchStateChanged(boolean isDown);
    }

    private OnTouchStateChangedListener mListener;

    public TouchStateImageView(Context context) {
        this(context, null);
    }

    public TouchStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchStateChangedListener(OnTouchStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            if (mListener != null) mListener.onTouchStateChanged(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            if (mListener != null) mListener.onTouchStateChanged(false);
        }
        // Consuming ACTION_DOWN is what keeps the later up and cancel events of the gesture coming
        // to this view.
        return true;
    }
}
