/*
 * Watches touches bound for its children and takes over once a single finger moves clearly
 * vertically. onInterceptTouchEvent records the down point and claims the gesture. From then on,
 * onTouchEvent moves the drag view with the finger and fades the registered hide views by
 * distance. On release it restores both and calls the listener if the drag went far enough. downX,
 * downY and dragging carry that state between the two methods.
 */
package com.tormero.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview container: a vertical drag up past a threshold asks for the details, a drag down past
 * it closes the screen; the drag moves the close view and fades the hide views meanwhile.
 */
public class SlideUpLayout extends FrameLayout {

    public interface SlideUpListener {
        void onSlideUp();

        void onDragClose();
    }

    private SlideUpListener listener;
    private View dragView;
    private final List<View> hideViews = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideUpListener(SlideUpListener listener) {
        this.listener = listener;
    }

    public void setDragCloseView(View rootView, View dragView) {
        this.dragView = dragView;
    }

    public void addDragHideView(View view) {
        if (view != null) {
            hideViews.add(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Worked example: with a slop of 8 px, dy 20 and dx 9 claims the gesture (20 > 16
                // and 20 > 18), but dy 20 and dx 11 does not. A second finger never claims it.
                if (ev.getPointerCount() == 1 && dy > touchSlop * 2 && dy > dx * 2) {
                    dragging = true;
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
        // Until a drag is claimed, touches get the normal FrameLayout handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Signed and measured from the down point recorded during interception; negative means
        // upward.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setTranslationY(dy);
                }
                // Alpha falls linearly to 0 at half the height: with height 1200, dy ±300 gives
                // 0.5 and ±600 or more gives 0. Math.max(1, …) avoids division by zero before
                // layout.
                float alpha = Math.max(0f, 1f - Math.abs(dy) / Math.max(1, getHeight() / 2f));
                for (View view : hideViews) {
                    view.setAlpha(alpha);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both restore the views, but only up may fire a callback, so a
                // cancelled drag changes nothing.
                dragging = false;
                if (dragView != null) {
                    dragView.setTranslationY(0);
                }
                for (View view : hideViews) {
                    view.setAlpha(1f);
                }
                // Worked example: with height 1200 the threshold is 200, so dy -250 asks for
                // details, +250 closes, and anything within ±200 does neither.
                float threshold = getHeight() / 6f;
                if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dy < -threshold) {
                        listener.onSlideUp();
                    } else if (dy > threshold) {
                        listener.onDragClose();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
