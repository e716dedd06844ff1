/*
 * Places one photo in a freestyle collage and turns touch gestures into its transform. A base
 * matrix, built by updatePath from the LayoutInfo, the view size and any flips, places the cropped
 * bitmap. A user matrix collects moves, scales and rotations in view coordinates, and
 * updateDisplayMatrix joins the two into the display matrix that drawing, hit testing and the
 * mapped points read. setBitmap and resize run updatePath, updateSrcPoints and updateDisplayMatrix
 * in that order, since each step reads what the one before it set. Moves and rotations snap to the
 * view centre and to right angles, then hold there until the drag adds up to enough.
 */
package com.tormero.photoeditor.view.freestyle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.utils.shape.AspectRatio;
import com.tormero.photoeditor.utils.shape.PathFactory;
import com.tormero.photoeditor.view.freestyle.template.LayoutInfo;

public class FreestyleItem
{
    // 当前位于的编号位置
    private int index = -1;
    /**
     * Layout transform from bitmap pixels to view coordinates: it centres the crop on the slot,
     * scales it to the slot size, rotates it and applies any flips; updatePath rebuilds it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Gesture transform applied after baseMatrix, so its translations, pivots and angles are in
     * view coordinates.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * baseMatrix followed by userMatrix; it only reflects a change to either once
     * updateDisplayMatrix has run again.
     */
    private final Matrix displayMatrix = new Matrix();

    /**
     * Reused to hold the inverse that getInverseMatrix returns, so each call overwrites the
     * previous result.
     */
    private final Matrix tempMatrix = new Matrix();
    /**
     * Crop rectangle in bitmap pixels: the whole bitmap for layout type 0, otherwise a centred
     * crop with the type's aspect ratio.
     */
    private final RectF bounds = new RectF();
    /**
     * Centre of bounds in bitmap pixels, used as the flip pivot; it stays at (0, 0) until
     * updateSrcPoints runs with a bitmap.
     */
    private final float[] center = new float[2];
    private final float[] mappedCenter = new float[2];
    /**
     * Four corners of bounds as x, y pairs, ordered so that flips are cancelled out (see
     * updateSrcPoints).
     */
    private final float[] srcPoints = new float[8];
    private final float[] mappedPoints = new float[8];
    private final Paint bitmapPaint;
    private final Paint strokePaint;

    private final Path clipPath = new Path();
    private final Path strokePath = new Path();

    private Bitmap bitmap;

    /**
     * While transparent, draw skips the stroke whatever its width.
     */
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;
    /**
     * Size of the view that the layout fractions are multiplied by; its midpoint is the centre
     * that moveBy snaps to.
     */
    private int width;
    private int height;

    private boolean flippedX;
    private boolean flippedY;

    private FreeStyleView view;
    private LayoutInfo layoutInfo;
    private FreestyleActivity activity;

    /**
     * True while the item's centre sat exactly on the view's vertical centre line when moveBy
     * started; offsetX and offsetY sum the drag taken while held there.
     */
    private boolean centeredX;

    private boolean centeredY;
    private float offsetX;
    private float offsetY;
    /**
     * Sum of rotation steps taken while held at a right angle in rotateBy.
     */
    private float rotationOffset;

    private boolean rightAngle;


    public FreestyleItem(FreestyleActivity activity, FreeStyleView view, LayoutInfo layoutInfo, int width, int height)
    {
        this.activity = activity;
        this.view = view;
        this.layoutInfo = layoutInfo;
        this.width = width;
        this.height = height;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    // 通过显示矩阵映射多个点
    private void mapPoints(float[] dst, float[] src)
    {
        displayMatrix.mapPoints(dst, src);
    }

    public int getIndex()
    {
        return index;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    // dx: x轴线上移动的距离
    public void moveBy(float dx, float dy)
    {
        // Refreshes mappedCenter, the item's centre in view coordinates, before it is compared
        // with the view centre.
        getMappedCenter();
        float cx = FloatMath.roundTo(mappedCenter[0], 3);
        float cy = FloatMath.roundTo(mappedCenter[1], 3);

        float centerX = this.width / 2f;
        float centerY = this.height / 2f;

        // A move that heads toward the centre from within 20 px is stretched or cut to land on it:
        // with the view centre at 500, cx = 490 and dx = 3, dx becomes 10 and the centre lands on
        // 500.
        if(dx > 0)
        {
            if(cx < centerX && cx > centerX - 20)
            {
                dx = centerX - cx;
            }
        }
        else if(dx < 0)
        {
            if(cx > centerX && cx < centerX + 20)
            {
                dx = centerX - cx;
            }
        }
        if(dy > 0)
        {
            if(cy < centerY && cy > centerY - 20)
            {
                dy = centerY - cy;
            }
        }
        else if(dy < 0)
        {
            if(cy > centerY && cy < centerY + 20)
            {
                dy = centerY - cy;
            }
        }

        // Once exactly centred, moves are held back until the drag adds up to 40 px, and only the
        // step that crosses 40 is applied; e.g. steps of 15 sum to 15 and 30 (both dropped), then
        // 45, and that step's 15 px moves the item. Any off-centre position resets the sum.
        if(cx == centerX)
        {
            centeredX = true;
            if(Math.abs(offsetX += dx) < 40)
            {
                dx = 0;
            }
        }
        else
        {
            centeredX = false;
            offsetX = 0;
        }
        if(cy == centerY)
        {
            centeredY = true;
            if(Math.abs(offsetY += dy) < 40)
            {
                dy = 0;
            }
        }
        else
        {
            centeredY = false;
            offsetY = 0;
        }
        userMatrix.postTranslate(dx, dy);
        updateDisplayMatrix();
    }

    public void scaleAt(float scale, float cx, float cy)
    {
        // Keeps the combined scale from going below 0.1: at scale 0.2 a factor of 0.25 would give
        // 0.05, so the factor becomes 0.5 and the result is exactly 0.1. Growth has no limit here.
        float mScale = MatrixUtils.getScale(displayMatrix);
        if(mScale * scale < 0.1f)
        {
            scale = 0.1f / mScale;
        }
        userMatrix.postScale(scale, scale, cx, cy);
        updateDisplayMatrix();
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void resize(int width, int height)
    {
        this.width = width;
        this.height = height;

        // Bounds and baseMatrix come first, then the corners and centre taken from bounds, then
        // the display matrix built from baseMatrix; any other order would read stale values.
        updatePath();
        updateSrcPoints();
        updateDisplayMatrix();
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;

        // With a null bitmap, updatePath and updateSrcPoints return early, so bounds, baseMatrix
        // and the corners keep their old values.
        updatePath();
        updateSrcPoints();
        updateDisplayMatrix();
    }

    public void draw(Canvas canvas, boolean showStrokes)
    {
        if(bitmap == null)
        {
            return;
        }
        canvas.save();
        // From here on drawing is in bitmap pixels: the display matrix maps them to the view, and
        // the clip cuts the bitmap to the layout shape.
        canvas.concat(displayMatrix);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if(showStrokes && strokeColor != Color.TRANSPARENT && strokeWidth > 0)
        {
            // Divides by the display scale so the stroke keeps strokeWidth on screen: width 6 at
            // scale 2 is drawn as 3 bitmap pixels. This overrides the width that setStrokeWidth
            // set on the paint.
            float scale = MatrixUtils.getScale(displayMatrix);
            strokePaint.setStrokeWidth(strokeWidth / scale);
            canvas.drawPath(strokePath, strokePaint);
        }
        canvas.restore();
    }


    public boolean containsPoint(float[] points)
    {
        // Maps only the first point of points back into bitmap pixels and tests it against the
        // crop rectangle, so a spot inside bounds but outside a non-rectangular clip shape still
        // counts as a hit.
        Matrix m = getInverseMatrix();
        float[] pts = new float[2];
        m.mapPoints(pts, points);
        return this.bounds.contains((int)pts[0], (int)pts[1]);

    }

    public void updatePath()
    {
        if(bitmap == null)
        {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = w / (float)h;
        if(layoutInfo.getType() == 0)
        {
            // 默认的使用原始照片大小
            this.bounds.set(0, 0, w, h);
        }
        else
        {
            // 自定义图片裁剪方式, 需要先计算边框信息
            AspectRatio aspectRatio = PathFactory.getAspectRatio(activity, layoutInfo.getType());
            float ratioNew = aspectRatio.getWidth() / aspectRatio.getHeight();
            // Trims the side that is too long equally from both ends: a 400x300 bitmap at ratio 1
            // is wider, so offset = (400 - 300) / 2 = 50 and bounds become 50, 0, 350, 300.
            if(ratio > ratioNew)
            {
                float offset = (w - ratioNew * h) / 2F;
                this.bounds.set(offset, 0, w - offset, h);
            }
            else
            {
                float offset = (h - w / ratioNew) / 2F;
                this.bounds.set(0, offset, w, h - offset);
            }
        }

        // Makes the crop width equal size times the view width: size 0.5, view width 1000 and a
        // 300 px crop give a scale of about 1.667 and an item 500 px wide.
        float scale = layoutInfo.getSize() * width / bounds.width();
        float centerX = layoutInfo.getCenterX() * width;
        float centerY = layoutInfo.getCenterY() * height;
        // Moves the bitmap centre, which is also the crop centre, onto the slot centre, then
        // scales and rotates (in degrees) about that point.
        baseMatrix.setTranslate(centerX - w / 2F, centerY - h / 2F);
        baseMatrix.postScale(scale, scale, centerX, centerY);
        baseMatrix.postRotate(layoutInfo.getRotate(), centerX, centerY);
        // Flips are pre-applied about the crop centre, so they act on the bitmap before the layout
        // transform; because they are rebuilt from the flags, they survive resize and setBitmap.
        if(flippedX)
        {
            baseMatrix.preScale(-1, 1, bounds.centerX(), bounds.centerY());
        }
        if(flippedY)
        {
            baseMatrix.preScale(1, -1, bounds.centerX(), bounds.centerY());
        }

        clipPath.reset();
        clipPath.addPath(PathFactory.createPath(activity, layoutInfo.getType(), bounds, layoutInfo.getRadius()));

        // The stroke follows a copy of the shape grown by one bitmap pixel on each side; draw
        // still clips to clipPath, so only the inner part of the stroke shows over the photo's
        // edge.
        RectF boundsExpansion = new RectF();
        boundsExpansion.set(bounds);
        boundsExpansion.inset(-1, -1);

        strokePath.reset();
        strokePath.addPath(PathFactory.createPath(activity, layoutInfo.getType(), boundsExpansion, layoutInfo.getRadius()));
    }

    // 旋转，接近直角时吸附
    public void rotateBy(float degrees, float px, float py)
    {
        // Rounds the current angle so that exact right angles compare equal further down.
        float currentDegrees = MatrixUtils.getRotation(displayMatrix);
        currentDegrees = FloatMath.roundTo(currentDegrees, 3);
        // A flipped item reads its rotation backwards, so the step is turned to match while
        // snapping.
        float mirror = flippedX != flippedY ? -1 : 1;
        degrees *= mirror;

        // A step toward a right angle from within 5 degrees is cut to land on it: at 87 degrees a
        // +1 step becomes +3, reaching 90. Positive steps catch -5..0, 85..90, 175..180 and
        // -95..-90; negative steps catch the ranges on the other side.
        if(degrees > 0)
        {
            if(currentDegrees > -5 && currentDegrees < 0)
            {
                degrees = Math.abs(currentDegrees);
            }
            else if(currentDegrees > 85 && currentDegrees < 90)
            {
                degrees = Math.abs(currentDegrees - 90);
            }
            else if(currentDegrees > 175 && currentDegrees < 180)
            {
                degrees = Math.abs(currentDegrees - 180);
            }
            else if(currentDegrees > -95 && currentDegrees < -90)
            {
                degrees = Math.abs(currentDegrees + 90);
            }
        }
        else if(degrees < 0)
        {
            if(currentDegrees > 0 && currentDegrees < 5)
            {
                degrees = -Math.abs(currentDegrees);
            }
            else if(currentDegrees > 90 && currentDegrees < 95)
            {
                degrees = -Math.abs(currentDegrees - 90);
            }
            else if(currentDegrees > -180 && currentDegrees < -175)
            {
                degrees = -Math.abs(180 + currentDegrees);
            }
            else if(currentDegrees > -90 && currentDegrees < -85)
            {
                degrees = -Math.abs(currentDegrees + 90);
            }
        }
        degrees *= mirror;

        // At an exact multiple of 90 the item holds until the steps add up to 10 degrees, and only
        // the step that crosses 10 is applied; any other angle resets the sum.
        if(currentDegrees % 90 == 0)
        {
            rightAngle = true;
            if(Math.abs(rotationOffset += degrees) < 10)
            {
                degrees = 0;
            }
        }
        else
        {
            rightAngle = false;
            rotationOffset = 0;
        }
        userMatrix.postRotate(degrees, px, py);
        updateDisplayMatrix();
    }

    public void setStrokeColor(int strokeColor)
    {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
    }

    public boolean containsCoords(float x, float y)
    {
        return containsPoint(new float[]{x, y});
    }

    public void updateSrcPoints()
    {
        if(bitmap == null)
        {
            return;
        }
        center[0] = bounds.centerX();
        center[1] = bounds.centerY();
        // Swaps left with right and top with bottom to cancel the flips in baseMatrix, so the
        // mapped corners keep the order top-left, top-right, bottom-left, bottom-right of the
        // unflipped item.
        if(flippedX)
        {
            if(flippedY)
            {
                srcPoints[0] = bounds.right;
                srcPoints[1] = bounds.bottom;
                srcPoints[2] = bounds.left;
                srcPoints[3] = bounds.bottom;
                srcPoints[4] = bounds.right;
                srcPoints[5] = bounds.top;
                srcPoints[6] = bounds.left;
                srcPoints[7] = bounds.top;
            }
            else
            {
                srcPoints[0] = bounds.right;
                srcPoints[1] = bounds.top;
                srcPoints[2] = bounds.left;
                srcPoints[3] = bounds.top;
                srcPoints[4] = bounds.right;
                srcPoints[5] = bounds.bottom;
                srcPoints[6] = bounds.left;
                srcPoints[7] = bounds.bottom;
            }
        }
        else
        {
            if(flippedY)
            {
                srcPoints[0] = bounds.left;
                srcPoints[1] = bounds.bottom;
                srcPoints[2] = bounds.right;
                srcPoints[3] = bounds.bottom;
                srcPoints[4] = bounds.left;
                srcPoints[5] = bounds.top;
                srcPoints[6] = bounds.right;
                srcPoints[7] = bounds.top;
            }
            else
            {
                srcPoints[0] = bounds.left;
                srcPoints[1] = bounds.top;
                srcPoints[2] = bounds.right;
                srcPoints[3] = bounds.top;
                srcPoints[4] = bounds.left;
                srcPoints[5] = bounds.bottom;
                srcPoints[6] = bounds.right;
                srcPoints[7] = bounds.bottom;
            }
        }
    }

    // 更新显示的矩阵
    public void updateDisplayMatrix()
    {
        // postConcat applies userMatrix after baseMatrix, so gestures act in view coordinates on
        // the item as already placed.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
    }

    public boolean isCenteredX()
    {
        return centeredX;
    }

    public boolean isCenteredY()
    {
        return centeredY;
    }

    public boolean isRightAngle()
    {
        return rightAngle;
    }

    // 垂直反转
    public void flipVertical()
    {
        // Pivots about the stored crop centre so the flip stays in place, and toggling means a
        // second call undoes it; center must already have been set by updateSrcPoints.
        baseMatrix.preScale(1, -1, center[0], center[1]);
        flippedY ^= true;
        updateSrcPoints();
        updateDisplayMatrix();
    }

    // 水平翻转
    public void flipHorizontal()
    {
        // Mirrors flipVertical on the x axis; refreshing srcPoints keeps the mapped corners in
        // unflipped order.
        baseMatrix.preScale(-1, 1, center[0], center[1]);
        flippedX ^= true;
        updateSrcPoints();
        updateDisplayMatrix();
    }

    // 旋转90度
    public void rotate90()
    {
        // Rotates about the on-screen centre so the item turns in place, with no right-angle
        // snapping or hold.
        getMappedCenter();
        userMatrix.postRotate(90, mappedCenter[0], mappedCenter[1]);
        updateDisplayMatrix();
    }

    public Matrix getInverseMatrix()
    {
        // Returns the shared tempMatrix, so a caller must finish using it before the next call.
        MatrixUtils.invertMatrix(displayMatrix, tempMatrix);
        return tempMatrix;
    }

    public float[] getMappedCenter()
    {
        // Both getters fill and return shared arrays, so a later call overwrites values a caller
        // still holds; moveBy and rotate90 rely on this call to refresh mappedCenter.
        mapPoints(mappedCenter, center);
        return mappedCenter;
    }

    public float[] getMappedPoints()
    {
        mapPoints(mappedPoints, srcPoints);
        return mappedPoints;
    }
}
