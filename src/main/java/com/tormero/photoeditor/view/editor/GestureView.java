/*
 * Turns raw touches into incremental gestures for subclasses: one-finger drags, two-finger pinch
 * and twist, and double taps. onTouchEvent keeps the finger positions from the previous event and
 * works out the change since then. It stores that change in the d-prefixed fields and then calls
 * the matching empty hook, so an override reads the field set just before its call. Each consumed
 * event ends with invalidate so the subclass redraws.
 */
package com.tormero.photoeditor.view.editor;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormero.photoeditor.utils.GestureMath;

public abstract class GestureView extends View {
    /**
     * Accumulated transform state for subclasses; this class only declares these and never updates
     * them.
     */
    protected float[] currentTranslation = new float[2];
    protected float currentScale = 1;
    protected float currentRotation = 0;

    /**
     * Positions from the previous event; each move measures its delta against these and then
     * overwrites them.
     */
    protected PointF fingerOnePoint = new PointF();
    protected PointF fingerTwoPoint = new PointF();

    public GestureView(Context context) {
        super(context);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean touch;
    private long lastClickTime;
    /**
     * Cleared once a second finger comes down and set again only on the next ACTION_DOWN, so the
     * finger left after a pinch does not drag.
     */
    private boolean canDrag;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch = true;
                fingerOnePoint.x = event.getX(0);
                fingerOnePoint.y = event.getY(0);
                canDrag = true;

                // A second tap within 250 ms counts as a double tap
                long currentTime = System.currentTimeMillis();
                // Returning false skips invalidate and, for a down event, tells Android this view
                // does not want the rest of the gesture.
                if (currentTime - lastClickTime < 250) {
                    touch = false;
                    doubleTap();
                    return false;
                }
                lastClickTime = currentTime;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                fingerOnePoint.x = event.getX(0);
                fingerOnePoint.y = event.getY(0);
                fingerTwoPoint.x = event.getX(1);
                fingerTwoPoint.y = event.getY(1);
                canDrag = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
                touch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Drag deltas are in view pixels; moving from x=100 to x=130 gives dTranslationX
                // 30. A move with three or more fingers matches neither branch and changes
                // nothing.
                if (event.getPointerCount() == 1 && canDrag) {
                    dTranslationX = event.getX(0) - fingerOnePoint.x;
                    dTranslationY = event.getY(0) - fingerOnePoint.y;

                    setTranslation();

                    fingerOnePoint.x = event.getX(0);
                    fingerOnePoint.y = event.getY(0);
                } else if (event.getPointerCount() == 2) {
                    dScale = GestureMath.scaleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y, fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                    // The pivot is the midpoint of the previous finger pair, taken before the
                    // points are overwritten below.
                    setScale((fingerOnePoint.x + fingerTwoPoint.x) / 2, (fingerOnePoint.y + fingerTwoPoint.y) / 2);

                    dRotation = GestureMath.angleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y, fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                    setRotate((fingerOnePoint.x + fingerTwoPoint.x) / 2, (fingerOnePoint.y + fingerTwoPoint.y) / 2);

                    fingerOnePoint.x = event.getX(0);
                    fingerOnePoint.y = event.getY(0);
                    fingerTwoPoint.x = event.getX(1);
                    fingerTwoPoint.y = event.getY(1);
                }

                break;
        }
        invalidate();
        return true;
    }

    protected float dTranslationX;
    protected float dTranslationY;

    protected void setTranslation() {
    }

    protected float dRotation;

    protected void setRotate(float centerX, float centerY) {
    }

    protected float dScale;

    protected void setScale(float centerX, float centerY) {
    }

    protected void doubleTap() {
    }
}
