/*
 * Draws the outline of an ellipse that fits the box spanned by the press point and the current
 * point. moveTo only stores the anchor and each lineTo rebuilds the path, so only the latest
 * ellipse is drawn. The path stays empty until the first lineTo.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class OvalBrush implements ColorBrush {
    private Path path;
    private Paint paint;
    private final RectF bounds;
    private float lastX, lastY;
    private float width;

    public OvalBrush(Context context) {
        path = new Path();
        width = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        bounds = new RectF();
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
        // E.g. a press at (10,10) and a move to (110,60) give an ellipse 100 wide and 50 tall,
        // centered at (60,35).
        bounds.set(lastX, lastY, x, y);
        path.addOval(bounds, Path.Direction.CCW);
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }
}
