/*
 * Lays out two children side by side, each centered vertically, with the first at the start edge
 * and the second right after it, mirrored in right-to-left layouts. When both do not fit, the
 * first child is shrunk so the second keeps its full width. The child count is checked once at
 * inflation, and measuring and layout act only when it was exactly two.
 */
package com.tormero.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.ViewBackgroundUtil;

/**
 *
 * 两个横向显示的View合并
 *
 */
public class FitHorizontalLayout extends ViewGroup {

    private boolean mChildCountRight;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Counted once here, so children added or removed later do not change it.
        mChildCountRight = getChildCount() == 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mChildCountRight) {
            return;
        }
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        int width = r - l;
        int height = b - t;

        boolean isRtl = ViewBackgroundUtil.isRtl(this);
        if (isRtl) {
            // In RTL, the first child sits flush with the right edge and the second directly to
            // its left. Vertical centering puts a 40-high child in a 100-high layout at top 30 and
            // bottom 70.
            child1.layout(width - child1.getMeasuredWidth(), (height - child1.getMeasuredHeight()) / 2,
                    width, (height + child1.getMeasuredHeight()) / 2);
            child2.layout(width - child1.getMeasuredWidth() - child2.getMeasuredWidth(), (height - child2.getMeasuredHeight()) / 2,
                    width - child1.getMeasuredWidth(), (height + child2.getMeasuredHeight()) / 2);

        } else {
            child1.layout(0, (height - child1.getMeasuredHeight()) / 2,
                    child1.getMeasuredWidth(), (height + child1.getMeasuredHeight()) / 2);

            child2.layout(child1.getMeasuredWidth(), (height - child2.getMeasuredHeight()) / 2,
                    child1.getMeasuredWidth() + child2.getMeasuredWidth(), (height + child2.getMeasuredHeight()) / 2);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mChildCountRight) {
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        // Both children are first measured with spec 0 to learn their widths. This layout's own
        // width is always the size from widthMeasureSpec.
        child1.measure(0, 0);
        child2.measure(0, 0);
        int child1Width = child1.getMeasuredWidth();
        int child2Width = child2.getMeasuredWidth();
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = Math.max(child1.getMeasuredHeight(), child2.getMeasuredHeight());
        }

        // Overflow comes out of the first child only. At width 300 with children 250 and 100 wide,
        // the first is measured again at exactly 200.
        if ((child1Width + child2Width) > widthSize) {
            child1Width = widthSize - child2Width;
            child1.measure(MeasureSpec.makeMeasureSpec(child1Width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        setMeasuredDimension(widthSize, height);
    }
}
