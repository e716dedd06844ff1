package com.tormero.photoeditor.view.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Paints strokes with a bitmap (a mosaic, blur or pattern) instead of a flat colour; the matrix
 * maps the bitmap onto the doodle's bitmap coordinates.
 */
public class BitmapColor {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Shader.TileMode tileX;
    private final Shader.TileMode tileY;
    private float scale = 1f;

    public BitmapColor(Bitmap bitmap) {
        this(bitmap, null);
    }

    public BitmapColor(Bitmap bitmap, Matrix matrix) {
        this(bitmap, matrix, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public BitmapColor(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        this.bitmap = bitmap;
        this.matrix = matrix == null ? null : new Matrix(matrix);
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Size of the source bitmap relative to the pattern it was made at.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void config(Paint paint) {
        BitmapShader shader = new BitmapShader(bitmap, tileX, tileY);
        if (matrix != null) {
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
    }
}
