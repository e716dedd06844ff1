/*
 * A GL preview surface that turns touches into camera requests for its listener. Every touch goes
 * to the scale detector, and only goes on to the gesture detector while no pinch is in progress,
 * so a pinch never also counts as a tap or fling. Taps ask for focus, double taps and steep flings
 * ask for a switch, and each pinch step reports its scale factor. The view also sizes itself for a
 * ratio and can set its alpha after a delay.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;

/**
 * Camera preview surface. A tap asks for focus, a double tap or a fling switches the camera and a
 * pinch zooms.
 */
public class CameraSurfaceView extends GLSurfaceView {

    public interface OnCameraGestureListener {
        void requestCameraFocus(float x, float y);

        void requestCameraSwitch();

        void requestCameraZoom(float scale);

        void showDescription(String description);
    }

    private OnCameraGestureListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private float mTargetAlpha = 1f;
    private final Runnable mAlphaTask = () -> setAlpha(mTargetAlpha);

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap waits out the double-tap window, so a double tap does not also
                // request focus.
                if (mListener != null) mListener.requestCameraFocus(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) mListener.requestCameraSwitch();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly vertical fling switches the camera.
                if (mListener != null && Math.abs(velocityY) > Math.abs(velocityX) * 2) {
                    // For example, a vertical 900 px/s against a horizontal 400 passes, since 900
                    // > 800; a vertical 700 would not.
                    mListener.requestCameraSwitch();
                    return true;
                }
                return false;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, not to the start of the
                // gesture.
                if (mListener != null) mListener.requestCameraZoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnCameraGestureListener(OnCameraGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming every touch keeps the whole gesture coming to this view.
        return true;
    }

    /**
     * Sizes the preview for the ratio 0 (full screen), 1 (4:3) or 2 (1:1, centered in the 4:3
     * area) and returns the panel style that goes with it.
     */
    public PanelStyle setSurfaceViewSize(int ratio) {
        // Without layout params nothing is resized, but the style is still returned.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int top = 0;
            // On a 1080 px wide screen, 4:3 gives a height of 1440. 1:1 gives 1080 with a 180 px
            // top margin, which centres the square in the 1440 area.
            if (ratio == 1) {
                params.height = width * 4 / 3;
            } else if (ratio == 2) {
                params.height = width;
                top = width / 6;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // Only margin-aware params take the top margin; full screen and 4:3 set it back to 0.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = top;
            }
            setLayoutParams(params);
        }
        return StyleFactory.forIndex(ratio, true);
    }

    /**
     * Sets the alpha after delay ms; a later call replaces a pending one.
     */
    public void setAlphaDelay(float alpha, int delay) {
        // The task reads the alpha from the field when it runs, so only the last value given is
        // applied.
        removeCallbacks(mAlphaTask);
        mTargetAlpha = alpha;
        postDelayed(mAlphaTask, delay);
    }
}
