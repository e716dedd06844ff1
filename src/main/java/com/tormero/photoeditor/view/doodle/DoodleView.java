/*
 * Fits a source bitmap inside the view, centred with its aspect ratio kept, and maps touch points
 * back to bitmap coordinates through the inverted fit matrix. DoodleTouchDetector drives
 * startStroke, moveStroke and endStroke in order, and each stroke is built as a path with the pen,
 * colour and size current at its start. Finished strokes are drawn into doodleBitmap, a mutable
 * copy of the source. Undo and redo move strokes between two lists and rebuild that copy from
 * scratch. onReady fires once, on the first non-empty size, after unitSize is set.
 */
package com.tormero.photoeditor.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tormero.photoeditor.view.doodle.core.DoodleDrawable;
import com.tormero.photoeditor.view.doodle.core.DoodleItem;
import com.tormero.photoeditor.view.doodle.core.DoodlePen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted inside the view and lets the user paint strokes over it with the current
 * pen, colour and size. Finished strokes are kept in an undo list and baked into a copy of the
 * bitmap; save hands that copy to the listener.
 */
public class DoodleView extends View implements DoodleItem {

    private final Bitmap bitmap;
    private final DoodleEventListener listener;
    /**
     * Maps bitmap coordinates to view coordinates; invertMatrix maps them back. Both stay identity
     * until the first non-empty size.
     */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix invertMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<DoodleDrawable> strokes = new ArrayList<>();
    private final List<DoodleDrawable> redoStrokes = new ArrayList<>();
    /**
     * Scratch buffer shared by every mapToBitmap call; after a call it holds that point in bitmap
     * coordinates.
     */
    private final float[] point = new float[2];
    /**
     * Holds the source plus every finished stroke in the undo list; undo and redo replace it with
     * a fresh copy.
     */
    private Bitmap doodleBitmap;
    private DoodleTouchDetector touchDetector;
    private DoodleStackListener stackListener;
    private DoodlePen pen = DoodlePenType.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private BitmapColor color;
    private float size;
    /**
     * Bitmap pixels per view pixel, 1 until the first size change.
     */
    private float unitSize = 1f;
    private DoodleDrawable currentStroke;
    private float lastX;
    private float lastY;
    private boolean ready;

    /**
     * optimizeDrawing is accepted for callers; finished strokes are always baked into a bitmap.
     */
    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, DoodleEventListener listener,
                      DoodleTouchDetector touchDetector) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        this.touchDetector = touchDetector;
        // Strokes are baked into this copy so the source stays untouched, since redrawAll and the
        // eraser pen both read it.
        doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public void setOnStackChangedListener(DoodleStackListener stackListener) {
        this.stackListener = stackListener;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(BitmapColor color) {
        this.color = color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getUnitSize() {
        return unitSize;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // CENTER scales uniformly and centres the result. For example, a 2000x1000 bitmap in a
        // 1000x1000 view scales by 0.5 and is shifted down by 250.
        fitMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h),
                Matrix.ScaleToFit.CENTER);
        fitMatrix.invert(invertMatrix);
        float[] values = new float[9];
        fitMatrix.getValues(values);
        // Continuing that example, a 0.5 scale gives unitSize 2: one view pixel covers two bitmap
        // pixels.
        unitSize = 1f / values[Matrix.MSCALE_X];
        // The flag keeps onReady to a single call, while later size changes still recompute the
        // matrices and unitSize.
        if (!ready) {
            ready = true;
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector, touches are not consumed.
        return touchDetector != null && touchDetector.onTouchEvent(event);
    }

    private void mapToBitmap(float x, float y) {
        point[0] = x;
        point[1] = y;
        invertMatrix.mapPoints(point);
    }

    void startStroke(float x, float y) {
        mapToBitmap(x, y);
        // The stroke takes its own pen copy and captures the current colour and size now, so later
        // setter calls don't change it.
        currentStroke = new DoodleDrawable(this, pen.copy(), color, size);
        currentStroke.getPath().moveTo(point[0], point[1]);
        lastX = point[0];
        lastY = point[1];
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (currentStroke == null) {
            return;
        }
        mapToBitmap(x, y);
        if (shape == DoodleShape.HAND_WRITE) {
            // The previous point becomes the control and the midpoint the end, which smooths the
            // line but trails the finger by half a segment until endStroke's lineTo. For example,
            // last point (0,0) and new point (10,4) curve to (5,2).
            currentStroke.getPath().quadTo(lastX, lastY, (lastX + point[0]) / 2, (lastY + point[1]) / 2);
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
    }

    void endStroke(float x, float y) {
        if (currentStroke == null) {
            return;
        }
        mapToBitmap(x, y);
        currentStroke.getPath().lineTo(point[0], point[1]);
        addStroke(currentStroke);
        currentStroke = null;
    }

    /**
     * Adds a finished stroke; a new stroke drops the redo list.
     */
    public void addStroke(DoodleDrawable stroke) {
        strokes.add(stroke);
        redoStrokes.clear();
        // Only the new stroke is drawn onto the existing bitmap; undo and redo repaint every kept
        // stroke instead.
        stroke.draw(new Canvas(doodleBitmap));
        onStackChanged();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        // The bitmap is rebuilt because pixels already drawn cannot be taken back out.
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        redrawAll();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) {
            return;
        }
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        redrawAll();
    }

    private void redrawAll() {
        // Strokes are replayed oldest first onto a fresh source copy. The order matters because
        // later strokes, eraser strokes included, paint over earlier ones.
        doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(doodleBitmap);
        for (DoodleDrawable stroke : strokes) {
            stroke.draw(canvas);
        }
        onStackChanged();
    }

    private void onStackChanged() {
        invalidate();
        if (stackListener != null) {
            // The listener receives both counts after every add, undo and redo, so it can set up
            // its undo and redo controls.
            stackListener.onStackChanged(strokes.size(), redoStrokes.size());
        }
    }

    /**
     * Hands a copy of the bitmap with every stroke drawn to the listener.
     */
    public void save() {
        if (listener != null) {
            // The listener gets an immutable copy, so later strokes don't change the saved image;
            // no callback is passed.
            listener.onSaved(this, doodleBitmap.copy(Bitmap.Config.ARGB_8888, false), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // From here on everything is drawn in bitmap coordinates, matching the stroke paths.
        canvas.concat(fitMatrix);
        canvas.drawBitmap(doodleBitmap, 0, 0, bitmapPaint);
        if (currentStroke != null) {
            // The stroke in progress is drawn on top each frame and only enters doodleBitmap once
            // it ends.
            currentStroke.draw(canvas);
        }
        // Pen helpers are drawn last, in bitmap coordinates; both built-in pens draw nothing here.
        pen.draw(canvas, this);
        canvas.restore();
    }

    public interface DoodleStackListener {
        void onStackChanged(int undoSize, int redoSize);
    }
}
