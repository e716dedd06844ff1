/*
 * Abstract base for stickers that keeps a transform matrix, flip flags, local bounds and four
 * local corner points, and derives view-space geometry from them: mapped corners, center, edge
 * lengths, scale, rotation and hit tests. Subclasses supply size, drawing and alpha. Bounds stay
 * empty until updateBounds runs, and corners are rebuilt only in updatePoints, which the flip
 * setters call. So both must be refreshed after the size is known, or hit tests fail and edge
 * lengths read zero. Icon size and screen width are read from the application when each sticker is
 * constructed.
 */
package com.tormero.photoeditor.view.sticker.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.material.math.MathUtils;
import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.utils.MatrixUtils;

/**
 * Base for stickers. Geometry is kept in local coordinates from (0,0) to (getWidth, getHeight),
 * and matrix maps it into view coordinates.
 */
public abstract class StickerItem2 {
    private float lastScale;
    private final Matrix matrix = new Matrix();
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Reused for the inverse on every getMappedMatrix call, so a returned reference changes when
     * the method is called again.
     */
    private final Matrix mappedMatrix = new Matrix();
    /**
     * Empty until updateBounds; an empty Rect contains no point, so containsPoint returns false
     * until then.
     */
    private final Rect bounds = new Rect();
    
    /**
     * Four corners as x, y pairs in slot order top-left, top-right, bottom-left, bottom-right of
     * the displayed sticker; all zeros until updatePoints runs.
     */
    private final float[] points = new float[8];
    /**
     * Scratch buffer overwritten by each edge-length getter.
     */
    private final float[] tempPoints = new float[8];
    
    /**
     * 35dp converted to pixels.
     */
    protected int iconSize = DensityUtils.dpToPx(ActivityTracker.getInstance().getApplication(), 35.0F);
    protected int screenWidth = ScreenUtils.getScreenWidth(ActivityTracker.getInstance().getApplication()); //屏幕宽度

    public abstract Object getDrawable();

    public abstract void draw(Canvas canvas, int alpha, int paintFlag);

    public abstract int getWidth();

    public abstract int getAlpha();

    public abstract int getHeight();

    public abstract void setAlpha(int alpha);

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * Writes the untransformed local center; mapCenterPoint maps it into view space.
     */
    public void getCenterPoint(PointF center) {
        center.set((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F);
    }

    /**
     * Writes the 8 mapped corner coordinates into dst, which must hold at least 8 floats.
     */
    public void transformPoints(float[] dst) {
        this.mapPoints(dst, this.points);
    }

    public void mapPoints(float[] dst, float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    /**
     * Recomputed from matrix on every call; containsPoint maps view points through it before
     * testing the local bounds.
     */
    public Matrix getMappedMatrix() {
        MatrixUtils.invertMatrix(this.matrix, this.mappedMatrix);
        return this.mappedMatrix;
    }

    public void updateBounds() {
        this.bounds.set(0, 0, this.getWidth(), this.getHeight());
    }

    public Rect getBounds() {
        return this.bounds;
    }

    /**
     * Flipping swaps which local corner fills each slot while the matrix stays the same. A
     * horizontal flip of a 100x50 sticker puts (100, 0) in slot 0 and (0, 0) in slot 1, so the
     * edge getters still measure the displayed top and left edges.
     */
    public void updatePoints() {
        if (!this.flipHorizontal) {
            if (!this.flipVertical) {
                this.points[0] = 0.0F;
                this.points[1] = 0.0F;
                this.points[2] = (float) this.getWidth();
                this.points[3] = 0.0F;
                this.points[4] = 0.0F;
                this.points[5] = (float) this.getHeight();
                this.points[6] = (float) this.getWidth();
                this.points[7] = (float) this.getHeight();
            } else {
                this.points[0] = 0.0F;
                this.points[1] = (float) this.getHeight();
                this.points[2] = (float) this.getWidth();
                this.points[3] = (float) this.getHeight();
                this.points[4] = 0.0F;
                this.points[5] = 0.0F;
                this.points[6] = (float) this.getWidth();
                this.points[7] = 0.0F;
            }
        } else if (!this.flipVertical) {
            this.points[0] = (float) this.getWidth();
            this.points[1] = 0.0F;
            this.points[2] = 0.0F;
            this.points[3] = 0.0F;
            this.points[4] = (float) this.getWidth();
            this.points[5] = (float) this.getHeight();
            this.points[6] = 0.0F;
            this.points[7] = (float) this.getHeight();
        } else {
            this.points[0] = (float) this.getWidth();
            this.points[1] = (float) this.getHeight();
            this.points[2] = 0.0F;
            this.points[3] = (float) this.getHeight();
            this.points[4] = (float) this.getWidth();
            this.points[5] = 0.0F;
            this.points[6] = 0.0F;
            this.points[7] = 0.0F;
        }
    }

    public boolean containsPoint(float x, float y) {
        return this.containsPoint(new float[]{x, y});
    }

    /**
     * The mapped point is truncated to int and tested with Rect.contains, which excludes the right
     * and bottom edges, so a local x equal to the width counts as outside.
     */
    public boolean containsPoint(float[] point) {
        Matrix matrix = this.getMappedMatrix();
        float[] tmp = new float[2];
        matrix.mapPoints(tmp, point);
        return this.bounds.contains((int) tmp[0], (int) tmp[1]);
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        this.updatePoints();
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        this.updatePoints();
    }

    public boolean isFlipHorizontal() {
        return this.flipHorizontal;
    }

    public boolean isFlipVertical() {
        return this.flipVertical;
    }
    
    public int getIconSize() {
        return iconSize;
    }
    
    public int getScreenWidth() {
        return screenWidth;
    }
    
    /**
     * 父控件最上面一边的边长
     */
    public float getTopEdgeLength() {
        // Distance between mapped slots 0 and 1; a sticker 200 wide scaled by 1.5 gives 300.
        transformPoints(tempPoints);
        return MathUtils.dist(tempPoints[0], tempPoints[1], tempPoints[2], tempPoints[3]);
    }
    
    /**
     * 父控件最左面一边的边长
     */
    public float getLeftEdgeLength() {
        // Distance between mapped slots 0 and 2, the left edge after transform.
        transformPoints(tempPoints);
        return MathUtils.dist(tempPoints[0], tempPoints[1], tempPoints[4], tempPoints[5]);
    }
    
    /**
     * 父控件短边的边长
     */
    public float getMinEdgeLength() {
        return Math.min(getTopEdgeLength(), getLeftEdgeLength());
    }
    
    /**
     * 父控件长边的边长
     */
    public float getMaxEdgeLength() {
        return Math.max(getTopEdgeLength(), getLeftEdgeLength());
    }
    
    /**
     * 父控件的缩放比例
     */
    public float getScale() {
        // Mapped top edge divided by the local width; a top edge of 300 on width 200 gives 1.5.
        // Only horizontal scale is reflected, and width 0 yields Infinity or NaN.
        return getTopEdgeLength() / getWidth();
    }
    
    /**
     * 父控件的旋转角度 from Matrix
     */
    public float getMatrixAngle() {
        return MatrixUtils.getRotation(matrix);
    }
    
    /**
     * Fills a new array on each call, unlike transformPoints, which writes into the caller's
     * buffer.
     */
    public float[] getTransformedPoints() {
        float[] transformed = new float[8];
        mapPoints(transformed, points);
        return transformed;
    }

    public PointF getMappedCenterPoint() {
        PointF center = new PointF();
        mapCenterPoint(center);
        return center;
    }
    
    /**
     * This stored value is separate from the matrix; getScale reads the scale from the
     * matrix instead.
     */
    public void setLastScale(float lastScale) {
        this.lastScale = lastScale;
    }
    
    public float getLastScale() {
        return lastScale;
    }
    
    /**
     * Overwrites dst with the mapped local center; a 200x100 sticker under a pure translation of
     * (50, 20) gives (150, 70).
     */
    public void mapCenterPoint(PointF dst) {
        this.getCenterPoint(dst);
        float[] tmp = new float[]{dst.x, dst.y};

        float[] mapped = new float[2];
        this.mapPoints(mapped, tmp);
        dst.set(mapped[0], mapped[1]);
    }
}
