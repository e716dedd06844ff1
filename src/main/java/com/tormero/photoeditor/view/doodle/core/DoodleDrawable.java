/*
 * Holds one stroke: a path in bitmap coordinates plus the pen, colour and width captured when it
 * was created. draw rebuilds the paint every time, then strokes the path, so the same stroke can
 * be replayed onto a fresh canvas during undo and redo.
 */
package com.tormero.photoeditor.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.tormero.photoeditor.view.doodle.BitmapColor;

/**
 * One stroke: its path in bitmap coordinates, and the pen, colour and width it was drawn with.
 */
public class DoodleDrawable {

    private final DoodleItem doodle;
    private final DoodlePen pen;
    private final BitmapColor color;
    private final float size;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public DoodleDrawable(DoodleItem doodle, DoodlePen pen, BitmapColor color, float size) {
        this.doodle = doodle;
        this.pen = pen;
        this.color = color;
        this.size = size;
    }

    public DoodleItem getDoodle() {
        return doodle;
    }

    public Path getPath() {
        return path;
    }

    public void draw(Canvas canvas) {
        // reset clears the shader left from the previous draw, and it also clears the flags, so
        // the next line sets them again.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        if (color != null) {
            // The colour is applied before the pen so a pen such as ERASER can replace its shader.
            // With no colour and BRUSH, the paint keeps Paint's default black.
            color.config(paint);
        }
        pen.draw(this, paint);
        canvas.drawPath(path, paint);
    }
}
