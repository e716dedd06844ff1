/*
 * Dot-style page indicator: a horizontally centered row of equal filled circles, one per page,
 * with the selected circle in a different color. As a ViewPager listener it reacts only to
 * onPageSelected, which moves the highlight. Callers set the number of dots with setCircleCount.
 * Sizes are fixed in dp in the constructor.
 */
package com.tormero.appwall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lb.library.DensityUtils;
import com.tormero.adv.AdResources;

public class PagerCircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private int mCircleSelectColor;
    private int mCircleUnselectColor;
    private int mCircleSize;
    private int mCircleSpace;
    private int mCircleCount;
    /**
     * Not clamped to the circle count. An out-of-range value leaves every dot in the unselected
     * color.
     */
    private int mSelectPosition;
    private Paint mPaint;

    public PagerCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleSelectColor = context.getResources().getColor(AdResources.Colors.CIRCLE_SELECTED);
        // Opaque light gray written as an ARGB literal instead of a resource.
        mCircleUnselectColor = 0xffeeeeee;
        mCircleCount = 1;
        mCircleSize = DensityUtils.dp2px(context, 6f);
        mCircleSpace = DensityUtils.dp2px(context, 8f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private int getCircleWidth() {
        // Total row width, e.g. 3 circles of 12 px with 16 px gaps give 36 + 32 = 68 px.
        return mCircleSize * mCircleCount + (mCircleCount - 1) * mCircleSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centers the row, e.g. a 200 px wide view with a 68 px row starts at 66.
        int left = (getWidth() - getCircleWidth()) / 2;
        int cy = getHeight() / 2;
        // Integer halving means an odd circle size loses a pixel of diameter.
        int cr = mCircleSize / 2;
        int space = 0;
        for (int i = 0; i < mCircleCount; i++) {
            mPaint.setColor(i == mSelectPosition ? mCircleSelectColor : mCircleUnselectColor);
            canvas.drawCircle(left + space + cr, cy, cr, mPaint);
            // Each step advances by one diameter plus one gap.
            space += (mCircleSize + mCircleSpace);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed selection changes the highlight; the scroll callbacks are left empty.
        setSelectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
        // postInvalidate only repaints and does not request a new layout, so the view's measured
        // size does not change with the count.
        postInvalidate();
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
        postInvalidate();
    }
}
