/*
 * Draws one straight line from the press point to the current point. moveTo only stores the anchor
 * and lineTo rebuilds the path each time, so only the latest segment is drawn.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class LineBrush implements ColorBrush {
    private Path path;
    private Paint paint;
    private float lastX, lastY;
    private float width;

    public LineBrush(Context context) {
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
        // rewind clears the path but keeps its storage for reuse during a drag.
        path.rewind();
        path.moveTo(lastX, lastY);
        // E.g. a press at (10,10) and a move to (110,60) give a single segment between those
        // points.
        path.lineTo(x, y);
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }
}
