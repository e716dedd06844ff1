/*
 * A Drawable that paints one rounded bar in the tab indicator colour taken from resources. The bar
 * has a fixed width but is never wider than the bounds; it is centred horizontally and sits on the
 * bottom edge of the bounds. Its intrinsic size reports the same width and height.
 */
package com.tormero.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tormero.photoeditor.R;

/**
 * Selected-tab indicator for TabLayout: a rounded bar of fixed width, centred on the bounds
 * TabLayout gives it, and of the given height at their bottom.
 */
public class TabIndicatorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int height;

    public TabIndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, R.color.tab_indicator_color));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Clamped to the bounds, so a narrow tab gets a bar as wide as itself.
        float w = Math.min(width, bounds.width());
        float left = bounds.exactCenterX() - w / 2f;
        // Example: bounds 0..200 wide with bottom 48, width 40 and height 6 give the rect 80, 42,
        // 120, 48.
        rect.set(left, bounds.bottom - height, left + w, bounds.bottom);
        // A corner radius of half the height rounds the short ends fully, giving a pill shape.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter are passed straight to the paint and take effect on the next
        // draw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the antialiased rounded ends and any alpha leave partly
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
