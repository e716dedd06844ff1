package com.tormero.photoeditor.view.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger scale detector whose span thresholds can be set: a scale starts once the fingers are
 * at least minSpan apart and their span has changed by more than spanSlop; the factor reported to
 * onScale is the span now divided by the span at the previous report.
 */
public class ScaleGestureDetector2 {

    private final ScaleGestureListener listener;
    private float spanSlop;
    private float minSpan;
    private boolean inProgress;
    private float initialSpan;
    private float previousSpan;
    private float currentSpan;

    public ScaleGestureDetector2(Context context, ScaleGestureListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        spanSlop = 16 * density;
        minSpan = 27 * density;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    /**
     * Only two-finger scaling is detected, so quick scale (double tap and drag) is always off.
     */
    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
    }

    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count < 2) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            initialSpan = 0;
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float devSum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                devSum += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
            }
        }
        float span = devSum / count * 2;
        if (action == MotionEvent.ACTION_POINTER_DOWN || pointerUp || initialSpan == 0) {
            // The finger set changed: the next report measures from here.
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            initialSpan = previousSpan = currentSpan = span;
            return true;
        }
        currentSpan = span;
        if (!inProgress && span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(this);
            return true;
        }
        if (inProgress && action == MotionEvent.ACTION_MOVE) {
            if (listener.onScale(this)) {
                previousSpan = currentSpan;
            }
        }
        return true;
    }

    public interface ScaleGestureListener {
        boolean onScale(ScaleGestureDetector2 detector);

        boolean onScaleBegin(ScaleGestureDetector2 detector);

        void onScaleEnd(ScaleGestureDetector2 detector);
    }
}
