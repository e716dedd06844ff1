/*
 * Painting stroke tool with the same path logic as the eraser, but its Paint keeps the default
 * transfer mode. Strokes therefore lay opaque white over the target canvas instead of clearing it.
 * Points after moveTo are joined by midpoint-ending quadratic curves, and draw repaints the whole
 * accumulated path until reset.
 */
package com.tormero.photoeditor.view.cutout.brush;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class PaintBrush implements Brush {
    private Paint paint;
    private Path path;
    private float strokeWidth = 100f;
    private float lastX, lastY;

    public PaintBrush(Context context) {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        // Without an xfermode the colour matters: strokes add white at the full stroke width.
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) {
            return;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setBlur(float blur) {
        // BlurMaskFilter with NORMAL softens both sides of the stroke edge by the given radius.
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
    }

    @Override
    public void quadTo(float x2, float y2) {
        // Uses the previous point as the control point and the midpoint as the end, e.g. last
        // (0,0), new (10,20) gives an end of (5,10).
        path.quadTo(lastX, lastY, (x2 + lastX) / 2, (y2 + lastY) / 2);
        lastX = x2;
        lastY = y2;
    }

    @Override
    public void lineTo(float x, float y) {
        quadTo(x, y);
    }
}
