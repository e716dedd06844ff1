/*
 * Draws a glowing freehand stroke by stroking each path twice: first a wider, blurred halo in the
 * chosen color, then a white core on top. setColor changes only the halo, while setWidth and
 * setAlpha change both paints together. The path is smoothed through the midpoints of successive
 * points.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.lb.library.DensityUtils;

/**
 * 发光笔
 */
public class GlowBrush implements ColorBrush {
    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private Paint glowPaint;
    private float haloWidth;
    private float width;

    public GlowBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // On a density of 3 this is 36 px, so width 100 gives a 136 px halo that reaches 18 px
        // past each side of the core before the blur.
        haloWidth = DensityUtils.dp2px(context, 12f);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setDither(true);
        glowPaint.setColor(Color.RED);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(width + haloWidth);
        // The blur radius is a fixed 20 px and does not grow with the width.
        glowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
        paint.setStrokeWidth(width);
        glowPaint.setStrokeWidth(width + haloWidth);
    }

    @Override
    public void setAlpha(int a) {
        paint.setAlpha(a);
        glowPaint.setAlpha(a);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void setColor(int color) {
        // Paint.setColor also sets alpha, so this replaces any alpha given earlier by setAlpha on
        // the halo.
        glowPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) {
            return;
        }
        // The halo is drawn first so the core covers its center.
        canvas.drawPath(path, glowPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    public void lineTo(float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }

}
