/*
 * Draws a freehand stroke as dashes, smoothed the same way as the other freehand brushes. The dash
 * pattern is derived from the width, so the width and the path effect must change together.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class DashBrush implements ColorBrush {
    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private float width;

    public DashBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // The intervals are width on and twice width off, e.g. 100 and 200. Round caps add half
        // the width at each dash end, so the visible dash is about 200 and the gap about 100.
        paint.setPathEffect(new DashPathEffect(new float[]{width, width * 2}, 0));
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
        paint.setStrokeWidth(width);
        // The effect was built from the old width, so it is rebuilt here.
        paint.setPathEffect(new DashPathEffect(new float[]{width, width * 2}, 0));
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
        // The previous point is the control and the midpoint the end, so the curve passes through
        // midpoints: points (0,0), (10,0), (20,10) give segments ending at (5,0) and (15,5). The
        // last half segment to the final point is not drawn.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }
}
