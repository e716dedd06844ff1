/*
 * Turns a mostly sideways drag that begins on a RecyclerView item into range-selection callbacks,
 * and leaves vertical drags to the list. On ACTION_DOWN, interception records the touch point and
 * the item under it. The first ACTION_MOVE that goes sideways past the touch slop starts sliding
 * and claims the gesture. After that, onTouchEvent reports each new item under the finger as a
 * range from the start item, until the finger lifts or the gesture is cancelled.
 */
package com.tormero.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps the image list. In select mode, a sideways drag that starts on an item selects the items
 * it passes over: the listener is told the start item, each (start, current) range and the end.
 */
public class SlidingSelectLayout extends FrameLayout {

    /**
     * Callbacks come in the order start, one or more checks, end, stop, and every check range
     * begins at the start item.
     */
    public interface OnSlidingCheckListener {
        void onSlidingStart(int position);

        void onSlidingCheck(int startPosition, int endPosition);

        void onSlidingEnd(int position);

        void onSlidingStop();
    }

    private OnSlidingCheckListener listener;
    /**
     * When this is off, or no listener is set, nothing is intercepted and touches reach the
     * children as usual.
     */
    private boolean selectorEnable;
    private boolean sliding;
    private float downX;
    private float downY;
    /**
     * Holds NO_POSITION when the press landed off any item, which blocks sliding for that gesture.
     */
    private int startPosition = RecyclerView.NO_POSITION;
    /**
     * Remembers the last item sent to onSlidingCheck, so moves over the same item send nothing
     * again.
     */
    private int lastPosition = RecyclerView.NO_POSITION;
    private final int touchSlop;

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingCheckListener(OnSlidingCheckListener listener) {
        this.listener = listener;
    }

    public void setSelectorEnable(boolean enable) {
        this.selectorEnable = enable;
    }

    public boolean isSelectorEnable() {
        return selectorEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!selectorEnable || listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                startPosition = findPosition(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Sliding needs a start item and a drag past the slop that is wider than it is
                // tall. With a slop of 8, dx 20 and dy 5 slides, while dx 20 and dy 30 stays a
                // list scroll.
                if (startPosition != RecyclerView.NO_POSITION && dx > touchSlop && dx > dy) {
                    sliding = true;
                    lastPosition = startPosition;
                    listener.onSlidingStart(startPosition);
                    // Reports the one-item range at once, so the start item is selected before a
                    // second item is reached.
                    listener.onSlidingCheck(startPosition, startPosition);
                    // Returning true sends the rest of the gesture to this layout's onTouchEvent
                    // instead of the children.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = findPosition(ev.getX(), ev.getY());
                // Gaps between items give NO_POSITION and are skipped, so the range keeps ending
                // at the last item touched.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    lastPosition = position;
                    listener.onSlidingCheck(startPosition, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                listener.onSlidingEnd(lastPosition);
                listener.onSlidingStop();
                break;
            default:
                break;
        }
        return true;
    }

    private int findPosition(float x, float y) {
        RecyclerView recyclerView = findRecyclerView(this);
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        // Shifts the layout's coordinates by the RecyclerView's left and top.
        View child = recyclerView.findChildViewUnder(x - recyclerView.getLeft(), y - recyclerView.getTop());
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Searches depth-first over the children in order and returns the first RecyclerView found, or
     * null.
     */
    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
