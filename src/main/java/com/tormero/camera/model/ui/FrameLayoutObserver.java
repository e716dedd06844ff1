/*
 * Passes each layout size change of the frame to one optional listener, sending only the new width
 * and height and dropping the old size.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size changes.
 */
public class FrameLayoutObserver extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener mListener;

    public FrameLayoutObserver(Context context) {
        this(context, null);
    }

    public FrameLayoutObserver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is called after the framework has handled the change, and only while one is
        // set. A later setOnSizeChangedListener call replaces it, and null stops the calls.
        if (mListener != null) mListener.onSizeChanged(w, h);
    }
}
