package com.tormero.photoeditor.view.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tormero.photoeditor.view.mirror.model.MirrorLayout;

/**
 * Mirror effect: the view is split into number panes (two side by side for orientation 0, two
 * stacked for orientation 1, four as a 2x2 grid). The bitmap covers the view, and every pane shows
 * what lies under the first pane, flipped by the pane's code (one, two, three, four: 0 as is,
 * 1 horizontally, 2 vertically, 3 both). A non-zero rotate tilts the panes in 3D about their
 * shared edge, alternately towards and away from the viewer. An overlay bitmap is drawn on top.
 */
public class MirrorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix coverMatrix = new Matrix();
    private final Camera camera = new Camera();
    private final Matrix tiltMatrix = new Matrix();
    private Bitmap bitmap;
    private Bitmap overBitmap;
    private MirrorLayout layout;

    public MirrorView(Context context) {
        this(context, null);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setMirrorEntity(Bitmap overBitmap, MirrorLayout layout) {
        this.overBitmap = overBitmap;
        this.layout = layout;
        invalidate();
    }

    /**
     * Draws the effect into a new width x height bitmap, scaling the view by sx, sy.
     */
    public Bitmap createBitmap(float sx, float sy, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.scale(sx, sy);
        drawMirror(canvas, getWidth(), getHeight());
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMirror(canvas, getWidth(), getHeight());
    }

    private void drawMirror(Canvas canvas, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        coverMatrix.setScale(scale, scale);
        coverMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        if (layout == null || layout.getNumber() <= 1) {
            canvas.drawBitmap(bitmap, coverMatrix, paint);
        } else {
            int columns = layout.getNumber() >= 4 || layout.getOrientation() == 0 ? 2 : 1;
            int rows = layout.getNumber() >= 4 || layout.getOrientation() == 1 ? 2 : 1;
            float paneW = width / (float) columns;
            float paneH = height / (float) rows;
            int[] codes = {layout.getOne(), layout.getTwo(), layout.getThree(), layout.getFour()};
            for (int i = 0; i < columns * rows; i++) {
                float left = (i % columns) * paneW;
                float top = (i / columns) * paneH;
                canvas.save();
                canvas.clipRect(new RectF(left, top, left + paneW, top + paneH));
                if (layout.getRotate() != 0) {
                    canvas.concat(tilt(i, columns, left, top, paneW, paneH));
                }
                canvas.translate(left, top);
                int code = codes[i];
                canvas.scale((code & 1) != 0 ? -1 : 1, (code & 2) != 0 ? -1 : 1, paneW / 2f, paneH / 2f);
                canvas.drawBitmap(bitmap, coverMatrix, paint);
                canvas.restore();
            }
        }
        if (overBitmap != null) {
            canvas.drawBitmap(overBitmap, null, new RectF(0, 0, width, height), paint);
        }
    }

    private Matrix tilt(int index, int columns, float left, float top, float paneW, float paneH) {
        float degrees = index % 2 == 0 ? layout.getRotate() : -layout.getRotate();
        camera.save();
        if (columns == 2) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }
        camera.getMatrix(tiltMatrix);
        camera.restore();
        float cx = columns == 2 ? paneW : left + paneW / 2f;
        float cy = columns == 2 ? top + paneH / 2f : paneH;
        tiltMatrix.preTranslate(-cx, -cy);
        tiltMatrix.postTranslate(cx, cy);
        return tiltMatrix;
    }
}
