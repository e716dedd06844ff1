/*
 * Draws count dots of radius 3 dp, 8 dp apart and centred in the view, with the selected index
 * white and the rest translucent. setCount asks for a new layout because the measured width
 * depends on the count, while setSelectedIndex only redraws.
 */
package com.tormero.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * A row of dots, one per page, with the selected page's dot filled white.
 */
public class CircleIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;
    private int count;
    private int selected;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sizes are converted from dp to pixels once, at construction.
        radius = DensityUtils.dp2px(context, 3f);
        space = DensityUtils.dp2px(context, 8f);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is count diameters plus count - 1 gaps plus padding; for 3 dots that is
        // 3 × 6 + 2 × 8 = 34 dp. Math.max keeps an empty indicator at 0 instead of minus one gap.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's measure spec cap or override the wanted size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * radius * 2 + Math.max(0, count - 1) * space;
        // The row is centred on the full view width, and x starts at the first dot's centre, one
        // radius in from the row's left edge.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A selected index outside 0..count-1 leaves no dot white.
            paint.setColor(i == selected ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }
}
