/*
 * Turns raw touch events into tap, double-tap, scroll, fling, long-press, pinch and rotation
 * callbacks for whichever listeners are set. The owner passes each MotionEvent to onTouchEvent,
 * which feeds it to three detectors in turn: the platform GestureDetector, then
 * ScaleGestureDetector2, then RotationDetector. Each detector callback reads its matching listener
 * field when the gesture happens. Listeners may therefore be set, replaced or cleared with null
 * between events, and a missing listener just drops that gesture. Scroll and fling are limited to
 * one pointer, which leaves two-finger motion to the scale and rotation paths.
 */
package com.tormero.photoeditor.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureController {
    /**
     * The three detectors are built once in the constructor and never replaced. The listener
     * fields below are read afresh on every callback.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector2 scaleDetector;
    private RotationDetector rotationDetector;
    private ClickListener clickListener;
    private DoubleTapListener doubleTapListener;
    private ScrollListener scrollListener;
    private FlingListener flingListener;
    private LongClickListener longClickListener;
    private ScaleListener scaleListener;
    private RotateListener rotateListener;

    public GestureController(Context context) {
        // Each override forwards the gesture only when its listener is set, and then reports it as
        // handled. Otherwise it falls back to the SimpleOnGestureListener default, which returns
        // false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick();
                    return true;
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                    return true;
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The start event and the current event must each carry exactly one pointer, so a
                // pinch or twist is not also reported as a scroll.
                if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && scrollListener != null) {
                    scrollListener.onScroll(e1, e2, distanceX, distanceY);
                    return true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Uses the same one-pointer rule as onScroll, which keeps multi-finger releases
                // away from flingListener.
                if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && flingListener != null) {
                    flingListener.onFling(e1, e2, velocityX, velocityY);
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick();
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claims every down. The value only changes the detector's own return, which
                // onTouchEvent discards.
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector2(context, new ScaleGestureDetector2.ScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector2 detector) {
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector2 detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleBegin(detector);
                    return true;
                }
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector2 detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(detector);
                }
            }
        });
        // Tuning is applied right after construction, before any event can reach the detector, and
        // quick scale is switched off.
        scaleDetector.setSpanSlop(5);
        scaleDetector.setMinSpan(5);
        scaleDetector.setQuickScaleEnabled(false);

        // Rotation steps go straight to rotateListener. Unlike the other callbacks, this one has
        // no return value to report handling.
        rotationDetector = new RotationDetector(new RotationDetector.RotationListener() {
            @Override
            public void onRotate(float angleInDegree) {
                if (rotateListener != null) {
                    rotateListener.onRotate(angleInDegree);
                }
            }
        });
    }

    /**
     * Each setter only stores the reference, so passing null turns that gesture off without
     * touching the detectors.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Every event reaches all three detectors in this fixed order, whatever the earlier ones
     * returned. The method returns true even when no listener used the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        return true;
    }
}
