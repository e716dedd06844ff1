/*
 * Converts raw touches over the video surface into gesture callbacks. onTouchEvent feeds each
 * event to a scale detector and then a gesture detector. Their callbacks share scrollDirection,
 * scaling and zoom, which hold the state of the current touch until an up or cancel event resets
 * them. A pinch sets scaling, so drags are ignored for the rest of that touch, and a drag picks
 * its direction once on its first scroll and keeps it.
 */
package com.tormero.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Lies over the video and turns touches into player gestures: a tap, a double tap, a pinch, and
 * drags (sideways: seek; up or down on the left half: direction 0, on the right half: 1). While
 * locked only single taps pass.
 */
public class SurfaceOverlayView extends FrameLayout {

    public interface OnSurfaceTouchListener {
        void onSurfaceSingleTap(SurfaceOverlayView v);

        void onSurfaceTap(SurfaceOverlayView v, int count);

        void onSurfaceZoom(SurfaceOverlayView v, float scale);

        void applyZoom(float zoom);

        void onSurfaceScroll(SurfaceOverlayView v, int direction, float progress);

        void onPause();

        void resetSeek();
    }

    private OnSurfaceTouchListener listener;
    private boolean locked;
    /**
     * -1 means no drag yet in this touch; 0 and 1 are vertical drags on the left and right half, 2
     * is sideways.
     */
    private int scrollDirection = -1;
    private boolean scaling;
    private float zoom = 1f;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SurfaceOverlayView(Context context) {
        this(context, null);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed, or the detector reports no later taps or
                // scrolls for this touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Not checked against locked, so a tap still reaches the listener while locked and
                // can bring the controls back.
                if (listener != null) {
                    listener.onSurfaceSingleTap(SurfaceOverlayView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null && !locked) {
                    listener.onSurfaceTap(SurfaceOverlayView.this, 2);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener == null || locked || scaling || e1 == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                if (scrollDirection == -1) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        scrollDirection = 2;
                    } else {
                        // The half is taken from where the touch started, not where the finger is
                        // now.
                        scrollDirection = e1.getX() < getWidth() / 2f ? 0 : 1;
                    }
                }
                // Worked example: with width 1000, a move 50 px to the right gives distanceX -50
                // and progress 0.05. With height 800, a move 40 px upward gives distanceY 40 and
                // progress 0.05. Right and up are positive.
                float progress = scrollDirection == 2 ? -distanceX / getWidth() : distanceY / getHeight();
                listener.onSurfaceScroll(SurfaceOverlayView.this, scrollDirection, progress);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                zoom = 1f;
                // When locked, returning false keeps the detector from starting a pinch, so no
                // zoom is reported. scaling is still set, though, so drags stay off until the
                // touch ends.
                return !locked;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply from 1 at the pinch start: steps of 1.1 and then 1.2 give 1.32.
                zoom *= detector.getScaleFactor();
                if (listener != null) {
                    listener.onSurfaceZoom(SurfaceOverlayView.this, zoom);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.applyZoom(zoom);
                }
            }
        });
    }

    public void setOnSurfaceTouchListener(OnSurfaceTouchListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first, so scaling is already set before the gesture detector can
        // report a scroll for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a touch that became a drag ends with pause and resetSeek; taps and pinches do
            // not.
            if (listener != null && scrollDirection != -1) {
                listener.onPause();
                listener.resetSeek();
            }
            scrollDirection = -1;
            scaling = false;
        }
        // Always consumes, so the rest of each touch keeps arriving here.
        return true;
    }
}
