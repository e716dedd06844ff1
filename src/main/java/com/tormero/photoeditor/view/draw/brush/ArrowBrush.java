/*
 * Draws a straight arrow from the press point to the current point, with a stroked triangular head
 * at the current end. moveTo only stores the anchor, so the path stays empty and draw shows
 * nothing until the first lineTo. Each lineTo rewinds the path and rebuilds the whole shape, so
 * only the latest arrow exists.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.tormero.photoeditor.view.draw.VectorMath;

public class ArrowBrush implements ColorBrush {

    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private float width;

    public ArrowBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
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
        path.rewind();

        double w = width;
        double h = width / 2;

        path.moveTo(lastX, lastY);
        path.lineTo(x, y);

        // The head is width long and width wide. For width 100, rad is atan(0.5) and length about
        // 111.8, so a drag from (0,0) to (200,0) gives p1 (100,50) and p2 (100,-50), and head
        // corners (100,-50) and (100,50).
        double rad = Math.atan(h / w);
        double length = Math.hypot(h, w);

        double p1[] = VectorMath.rotateAndScale(x - lastX, y - lastY, rad, true, length);
        double p2[] = VectorMath.rotateAndScale(x - lastX, y - lastY, -rad, true, length);

        double px = x;
        double py = y;

        double rx1 = px - p1[0];
        double ry1 = py - p1[1];
        double rx2 = px - p2[0];
        double ry2 = py - p2[1];

        path.moveTo(x, y);
        path.lineTo((float) rx2, (float) ry2);
        path.lineTo((float) rx1, (float) ry1);
        path.close();
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }

}
