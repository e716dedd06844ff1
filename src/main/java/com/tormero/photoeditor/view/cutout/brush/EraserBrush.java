/*
 * Erasing stroke tool: touch points build up one Path, and a Paint in CLEAR transfer mode paints
 * it, turning the pixels it covers on the target canvas transparent. After moveTo, each new point
 * adds a quadratic curve that ends halfway to that point, which keeps the stroke smooth. The path
 * grows until reset, and each draw repaints the whole stroke.
 */
package com.tormero.photoeditor.view.cutout.brush;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserBrush implements Brush {
    private Paint paint;
    private Path path;
    private float strokeWidth = 100f;
    private float lastX, lastY;

    public EraserBrush(Context context) {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Under CLEAR the source colour is ignored and covered destination pixels become fully
        // transparent, so the white set above does not show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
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
        // Skips drawing before the first moveTo or right after reset.
        if (path.isEmpty()) {
            return;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setBlur(float blur) {
        // A blur of zero or less removes any mask filter, which gives hard stroke edges again.
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
    }

    @Override
    public void quadTo(float x2, float y2) {
        // The previous point is the control point and the curve ends at the midpoint. For example,
        // last (0,0) then a new point (10,20) adds a curve ending at (5,10). The path therefore
        // stops short of the latest point until the next one arrives.
        path.quadTo(lastX, lastY, (x2 + lastX) / 2, (y2 + lastY) / 2);
        lastX = x2;
        lastY = y2;
    }

    @Override
    public void lineTo(float x, float y) {
        // Delegates to quadTo, so straight segments are smoothed the same way.
        quadTo(x, y);
    }
}
