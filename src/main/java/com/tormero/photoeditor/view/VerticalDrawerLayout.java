/*
 * Holds two children: child 0 fills the view, and child 1 is a 400dp panel anchored at the bottom
 * that moves over a 200dp range. mDragDistance runs from 0 (lowered) to mDragRange (raised), and
 * onLayout places the panel from it alone. Two sources write that value: ViewDragHelper callbacks
 * during finger drags, and the Scroller that computeScroll steps after a press outside the raised
 * panel lowers it. On a down event, touch interception also checks an optional RecyclerView, so
 * that a raised panel whose list is scrolled away from its top can leave that event to the list.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;

public class VerticalDrawerLayout extends FrameLayout {

    /**
     * Drag helper that can capture only the panel, as set by tryCaptureView.
     */
    private ViewDragHelper mDragHelper;
    private View contentView;
    private View menuView;
    /**
     * Panel height, 400dp in pixels, forced onto the panel's layout params in onFinishInflate.
     */
    private int menuViewHeight;
    /**
     * Raised amount in pixels, 0 when lowered and mDragRange when fully raised; onLayout and the
     * hit test both use it.
     */
    private int mDragDistance;
    private int mDragRange;
    /**
     * mDragDistance as a fraction of mDragRange, 0 to 1, used by onViewReleased when there is no
     * vertical velocity.
     */
    private float mDragOffset;
    /**
     * Set when a press starts the closing animation. Once onInterceptTouchEvent returns true, the
     * rest of the gesture goes to onTouchEvent, so the flag keeps the drag helper out until the
     * next intercept call clears it.
     */
    private boolean closeTag;
    /**
     * Drives the lowering animation started by a press outside the raised panel.
     */
    private Scroller scroller;
    private RecyclerView recyclerView;

    public VerticalDrawerLayout(Context context) {
        super(context);
        init();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        scroller = new Scroller(getContext());
        menuViewHeight = DensityUtils.dp2px(getContext(), 400);
        mDragRange = DensityUtils.dp2px(getContext(), 200);
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the released panel a step at a time, and each invalidate
        // schedules the next step until it returns false.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }

        if (scroller.computeScrollOffset()) {
            // currY goes from 0 to mDragRange over 500ms, so mDragDistance falls from mDragRange
            // to 0; the position is applied in onLayout, which is why requestLayout is needed.
            mDragDistance = mDragRange - scroller.getCurrY();
            invalidate();
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes at least two children in this order, and that both use FrameLayout params
        // because of the casts below.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        LayoutParams contentParams = (LayoutParams) contentView.getLayoutParams();
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(contentParams);

        LayoutParams menuParams = (LayoutParams) menuView.getLayoutParams();
        menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The panel height from XML is replaced by 400dp so that it matches the drag and layout
        // math.
        menuParams.height = menuViewHeight;
        menuView.setLayoutParams(menuParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Ends any drag in progress; the gesture is over, so nothing is intercepted.
                mDragHelper.cancel();
                return false;
            }
        }

        boolean interceptMenuViewTag = false;
        // Cleared on every intercept call so that a new gesture can drag again.
        closeTag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuView != null) {
                // Hit test compares only y against the panel's current vertical span.
                interceptMenuViewTag = isTouchPointInMenuView(menuView, ev.getX(), ev.getY());
            }
            // A press outside a fully raised panel starts lowering it: startScroll moves currY
            // from 0 to mDragRange over 500ms.
            if (!interceptMenuViewTag && mDragDistance == mDragRange) {
                closeTag = true;
                scroller.startScroll(0, 0, 0, mDragRange, 500);
                invalidate();
                // Returning true takes the gesture from the children, and closeTag stops
                // onTouchEvent from feeding it to the drag helper.
                return true;
            }
        }
        boolean interceptRecyclerViewTag =
                ev.getAction() == MotionEvent.ACTION_DOWN && recyclerView != null;
        if (interceptRecyclerViewTag) {
            // If the panel is not fully raised, or the list is at its top, the drag helper
            // decides; otherwise the down event is left to the list so it can scroll.
            if (mDragDistance != mDragRange ||
                    recyclerView.computeVerticalScrollOffset() == 0) {
                //可以接收自己的滑动处理
                return mDragHelper.shouldInterceptTouchEvent(ev);
            } else {
                //让孩子处理
                return false;
            }
        } else {
            // Move events, and down events with no list set, always go to the drag helper.
            return mDragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content child fills the whole view.
        contentView.layout(0, 0, r - l, b - t);
        // At d=0 the menu top is height-200dp; at d=200dp it is height-400dp, and the bottom stays
        // off-screen until then.
        menuView.layout(0, (b - t) - (menuViewHeight - mDragRange) - mDragDistance,
                r - l, (b - t) + mDragRange - mDragDistance);
    }

    /**
     * Uses the same span as onLayout; for example, with height 1000px, menuViewHeight 800px and
     * mDragRange 400px, a lowered panel spans y 600 to 1400 and a raised one y 200 to 1000. Both
     * ends are inclusive.
     */
    private boolean isTouchPointInMenuView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        //可以点击的区域上限
        int top = getHeight() - (menuViewHeight - mDragRange) - mDragDistance;
        //可以点击的区域下限
        int bottom = getHeight() + mDragRange - mDragDistance;
        return y >= top && y <= bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the closing animation runs, events are not given to the drag helper, so a finger
        // cannot fight the scroller.
        if (!closeTag) {
            mDragHelper.processTouchEvent(event);
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Optional list inside the panel; with none set, interception depends on the drag helper
     * alone.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == menuView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getHeight() - menuViewHeight;
            final int bottomBound = getHeight() - menuViewHeight + mDragRange;
            // The top is clamped between height minus menuViewHeight (raised) and that plus
            // mDragRange (lowered); with height 1000px, menuViewHeight 800px and range 400px this
            // gives 200 to 600.
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper capture vertical drags even when the panel consumes
            // touches.
            return mDragRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Inverse of the clamp: with the numbers above, top 600 gives distance 0, top 200
            // gives 400, and top 400 gives 200 with offset 0.5.
            mDragDistance = getHeight() - menuViewHeight + mDragRange - top;
            mDragOffset = (float) mDragDistance / mDragRange;
            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getHeight() - menuViewHeight;

            // A downward fling, or no velocity with the panel less than half raised, settles it
            // lowered; any upward fling or a panel at least half raised settles it raised.
            if (yvel > 0 || (yvel == 0 && mDragOffset < 0.5f)) {
                top += mDragRange;
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            // Invalidating starts computeScroll, which steps the settle animation.
            invalidate();
        }
    }
}
