package com.tormero.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.Pair;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.glide.FilterTransform;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

import java.util.Stack;

/**
 * 涂鸦
 */
public class DoodleSticker extends StickerItem2 {


    /**
     * Strokes moved here by commitHistory. They are drawn first and can no longer be undone or
     * redone.
     */
    private final Stack<Pair<Path, Paint>> savedPaths = new Stack<>();
    /**
     * Committed strokes that can still be undone. Each stroke keeps its own Path and Paint copy.
     */
    private final Stack<Pair<Path, Paint>> undoStack = new Stack<>();
    /**
     * Undone strokes waiting for redo. Any new commitStroke empties this stack.
     */
    private final Stack<Pair<Path, Paint>> redoStack = new Stack<>();
    private Bitmap bitmap;
    private String name;
    /**
     * Holds the stroke in progress. Points are mapped through getMappedMatrix before being stored,
     * and paths are drawn under getMatrix().
     */
    private final Path currentPath = new Path();
    private Paint strokePaint;
    private FilterTransform model;
    private Xfermode xfermode;
    private Paint paint;
    private float lastX;
    private float lastY;
    private float lastAngle;
    private int type;
    private boolean eraseMode;

    public DoodleSticker(Context context, Bitmap bitmap, String name, int type) {
        this.bitmap = bitmap;
        this.name = name;
        this.type = type;
        this.iconSize = DensityUtils.dpToPx(context, 0f);
        this.screenWidth = ScreenUtils.getScreenWidth(context) * 3;
        // Type 0 starts in draw mode. Any other type starts in erase mode.
        if (type == 0) {
            eraseMode = false;
        } else {
            eraseMode = true;
        }

        updateBounds();
        updatePoints();
        model = new FilterTransform(context);
        // SRC_OUT keeps the sticker image only where the layer has no stroke coverage. Drawn
        // strokes therefore cut holes in the image, and CLEAR eraser strokes remove those holes
        // again.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public String getName() {
        return name;
    }

    /**
     * rotates around the center by the change from the last angle
     */
    public void rotate(float angle) {
        // Rotation is applied as a delta: with lastAngle 30 and angle 45, only 15 degrees is
        // rotated. Call resetRotation before a new gesture, or the first delta includes the
        // previous gesture's angle.
        float rotateAngle = angle - lastAngle;
        lastAngle = angle;
        PointF center = getMappedCenterPoint();
        getMatrix().postRotate(rotateAngle, center.x, center.y);
    }

    /**
     * draw quad from the last point to the mapped new point.
     */
    public void drawTo(float toX, float toY) {
        float[] dest = new float[]{toX, toY};
        getMappedMatrix().mapPoints(dest);
        // The previous point is the control point, so each segment runs from it to the new mapped
        // point.
        currentPath.quadTo(lastX, lastY, dest[0], dest[1]);
        lastX = dest[0];
        lastY = dest[1];
    }

    /**
     * init the start point
     */
    public void startStroke(float x, float y, Paint paint) {
        // The Paint is kept by reference until commitStroke copies it, so changing it mid-stroke
        // changes the live stroke. This must run before draw sees a non-empty currentPath, because
        // strokePaint starts null.
        strokePaint = paint;
        float[] dest = new float[]{x, y};
        getMappedMatrix().mapPoints(dest);
        currentPath.moveTo(dest[0], dest[1]);
        lastX = dest[0];
        lastY = dest[1];
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * apply a new {@link Filter}.
     */
    public void applyEffect(Context context, Filter filter) {
        model = model.copyWithBlend(context, filter);
    }

    /**
     * apply a new {@link Filter} with an index.
     */
    public void applyEffect(Context context, Filter filter, int index) {
        model = model.copyWithBlendIndex(context, filter, index);
    }

    /**
     * apply a new {@link AdjustFilter}.
     */
    public void applyEffect(Context context, AdjustFilter filter) {
        model = model.copyWithFilterChain(context, filter);
    }

    /**
     * draw the strokes, then the sticker image with the stroked areas cut out
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        // The offscreen layer confines CLEAR eraser strokes and the SRC_OUT composite to this
        // sticker, leaving what is already on the canvas untouched.
        int layerCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.save();
        canvas.concat(getMatrix());

        // Order matters: saved, then undoable, then the current stroke. An eraser stroke only
        // clears strokes drawn before it.
        for (Pair<Path, Paint> path : savedPaths) {
            if (path.first != null) {
                canvas.drawPath(path.first, path.second);
            }
        }

        // draw saved strokes
        for (Pair<Path, Paint> path : undoStack) {
            if (path.first != null)
                canvas.drawPath(path.first, path.second);
        }

        // draw current stroke
        if (!currentPath.isEmpty()) {
            canvas.drawPath(currentPath, strokePaint);
        }

        canvas.restore();
        // A full-size ARGB_8888 bitmap is allocated on every draw, at 4 bytes per pixel; 1080x1920
        // is about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawn with the same matrix as the strokes so the image and stroke coverage line up.
        new Canvas(bitmap).drawBitmap(this.bitmap, getMatrix(), new Paint(Paint.ANTI_ALIAS_FLAG));
        // The xfermode is set only for this call and cleared right after, because the same paint
        // is reused on the next draw.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerCount);
    }

    @Override
    public Object getDrawable() {
        return bitmap;
    }

    /**
     * update the original bitmap.
     */
    public void setBitmap(Object bitmap) {
        // The argument must be a Bitmap or the cast throws. Bounds and points are recomputed since
        // the size may differ.
        this.bitmap = (Bitmap) bitmap;
        updateBounds();
        updatePoints();
    }

    /**
     * returns the bitmap's width
     */
    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * returns the bitmap's height
     */
    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * returns the paint's alpha
     */
    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * checks if it is erase mode
     */
    public boolean isEraseMode() {
        return eraseMode;
    }

    /**
     * turn on/off erase mode
     */
    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    /**
     * commit current stroke by save into undo stack
     */
    public void commitStroke() {
        // Copies are stored so that resetting currentPath or changing the brush Paint later leaves
        // this stroke unchanged. A new stroke discards redo history.
        undoStack.push(new Pair<>(new Path(currentPath), new Paint(strokePaint)));
        redoStack.clear();
        currentPath.reset();
    }

    /**
     * undo last stroke by moving it from undo stack to redo stack
     */
    public void undo() {
        // Undo on an empty stack does nothing.
        if (undoStack.size() > 0) {
            Pair<Path, Paint> path = undoStack.pop();
            if (path != null) {
                redoStack.push(path);
            }
        }
    }

    /**
     * redo last stroke by moving it from redo stack to undo stack
     */
    public void redo() {
        if (redoStack.size() > 0) {
            Pair<Path, Paint> path = redoStack.pop();
            if (path != null) {
                undoStack.push(path);
            }
        }
    }

    /**
     * clears undo/redo stack
     */
    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * save current undo paths and clear history
     */
    public void commitHistory() {
        // After this, the committed strokes are permanent and leave undo/redo.
        savedPaths.addAll(undoStack);
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * reset rotation to zero
     */
    public void resetRotation() {
        lastAngle = 0f;
    }

    /**
     * returns the primary filter of the model
     */
    public Filter getPrimaryItem() {
        return model.getPrimaryFilter();
    }

    /**
     * returns the secondary filter of the model
     */
    public Filter getSecondaryItem() {
        return model.getSecondaryFilter();
    }

    public int getItemType() {
        return model.getIndex();
    }

    /**
     * returns the group filter of the model
     */
    public Filter getTertiaryItem() {
        return model.getGroupFilter();
    }

    /**
     * returns the filter model
     */
    public FilterTransform getModel() {
        return model;
    }

    public int getType() {
        return type;
    }
}
