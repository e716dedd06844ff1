/*
 * Draws a ring whose stroke fades around the circle from fully transparent to 0xCC alpha, using a
 * sweep gradient shader. The shader is rebuilt only in onBoundsChange from the current color, so
 * setColor must be called before the bounds are set for the new color to show.
 */
package com.lb.library.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

public class RingProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public RingProgressDrawable(int width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);

        color = Color.WHITE;

    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The radius is half the shorter side minus half the stroke, so the stroke stays inside
        // the bounds; e.g. 120x100 bounds with a 12px stroke give a radius of 50 - 6 = 44.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f - paint.getStrokeWidth() / 2f, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int color1 = ColorUtils.setAlphaComponent(color, 0);
        int color2 = ColorUtils.setAlphaComponent(color, 0xCC);

        paint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(),
                color1, color2));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

}
