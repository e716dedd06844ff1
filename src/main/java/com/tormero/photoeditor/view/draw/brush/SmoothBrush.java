/*
 * Draws a freehand stroke that is smoothed into quadratic curves through the midpoints of
 * successive points. Round caps and round joins keep wide strokes free of sharp corners. moveTo
 * starts a new contour, and each lineTo adds one curve.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 智能笔
 */
public class SmoothBrush implements ColorBrush {
    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private float width;

    public SmoothBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void setAlpha(int a) {
        paint.setAlpha(a);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) {
            return;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void lineTo(float x, float y) {
        // E.g. points (0,0), (10,0), (20,10) add curves ending at (5,0) and (15,5), controlled by
        // (0,0) and (10,0). The last half segment to the final point is not drawn.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }
}
