/*
 * Erases instead of painting: the path is stroked with DST_OUT, which scales the pixels under the
 * stroke by one minus the paint's alpha. The path is smoothed through the midpoints of successive
 * points, as in the other freehand brushes.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦
 */
public class EraserBrush implements Brush {
    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private float width;

    public EraserBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        // Only the opaque alpha of this color matters under DST_OUT, so erasing clears pixels
        // fully.
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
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
        // 橡皮擦不受透明度影响
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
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
        // Ends each quad at the midpoint between the last and current point; e.g. (0,0) then
        // (10,0) ends at (5,0).
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }

}
