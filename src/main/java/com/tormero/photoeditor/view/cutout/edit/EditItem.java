/*
 * Holds one placed bitmap together with its transform matrix and corner tables for the editing
 * surface. The bitmap's four corners and a larger padded frame around them are kept in local
 * bitmap coordinates. The getMapped methods run them through the matrix into shared output arrays.
 * createPath and createClipRegion turn the mapped frame into an outline path and a region. flip
 * mirrors the matrix and rebuilds both tables, so mapped corners keep their on-screen order. The
 * matrix is not set by the constructor and must be assigned before any mapping, getSize, copy or
 * flip call.
 */
package com.tormero.photoeditor.view.cutout.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.utils.MatrixUtils;

public class EditItem {//编辑页面基本元素
    public Context context;
    public Bitmap bitmap;
    public Matrix matrix;	//变换矩阵
    public int index;	//当前元素编号
    public boolean flipped;
    /**
     * Corner pairs in x,y order: top-left, top-right, bottom-left, bottom-right, as seen after the
     * matrix is applied.
     */
    private final float[] originalPoints = new float[8];
    /**
     * The same four corners pushed outward by a padding, in the same order.
     */
    private final float[] borderPoints = new float[8];
    private final float[] center = new float[2];
    /**
     * Output buffers reused by every call, so a returned array is overwritten by the next call to
     * the same getter.
     */
    private final float[] mappedPoints = new float[8];
    private final float[] mappedBorder = new float[8];
    private final float[] mappedCenter = new float[2];
    /**
     * Reused by createPath, so each call replaces the previously returned outline.
     */
    private final Path outlinePath = new Path();

    public EditItem(Context context, Bitmap srcBitmap, boolean flipped) {
        this.context = context;
        this.bitmap = srcBitmap;
        this.flipped = flipped;
        // Order matters: initBorderPoints reads originalPoints.
        initOriginalPoints();
        initBorderPoints();
        center[0] = srcBitmap.getWidth() / 2f;
        center[1] = srcBitmap.getHeight() / 2f;
    }

    //区分元素镜像变换前后的坐标值！！！
    private void initOriginalPoints() {
        // flip mirrors local x into width minus x. Swapping the left and right x values here makes
        // mapped index 0 land on the visual top-left again.
        if (flipped) {
            originalPoints[0] = bitmap.getWidth();
            originalPoints[1] = 0;
            originalPoints[2] = 0;
            originalPoints[3] = 0;
            originalPoints[4] = bitmap.getWidth();
            originalPoints[5] = bitmap.getHeight();
            originalPoints[6] = 0;
            originalPoints[7] = bitmap.getHeight();
        } else {
            originalPoints[0] = 0;
            originalPoints[1] = 0;
            originalPoints[2] = bitmap.getWidth();
            originalPoints[3] = 0;
            originalPoints[4] = 0;
            originalPoints[5] = bitmap.getHeight();
            originalPoints[6] = bitmap.getWidth();
            originalPoints[7] = bitmap.getHeight();
        }
    }

    //初始化元素的点坐标
    private void initBorderPoints() {
        // The longer side gets 1.5 times the padding. flipFlag reverses the horizontal offset
        // because left and right x values swap when flipped. For example, with a 400x200 bitmap
        // and a padding of 120, px is 180, so corner 0 goes to (-180,-120) and corner 1 to
        // (580,-120). When flipped, px is -180 and corner 0 becomes 400+180 = 580, which is still
        // outward.
        int padding = DensityUtils.dp2px(context, 60f);
        int flipFlag = flipped ? -1 : 1;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            float px = flipFlag * padding * 1.5f;
//(1) (0-p, 0-p)
//(2) (m+p, 0-P)
//(3) (0-p, n+p)
//(4) (m+p, n+P)
            float x0 = originalPoints[0] - px;
            float y0 = originalPoints[1] - padding;
            borderPoints[0] = x0;
            borderPoints[1] = y0;

            float x1 = originalPoints[2] + px;
            float y1 = originalPoints[3] - padding;
            borderPoints[2] = x1;
            borderPoints[3] = y1;

            float x2 = originalPoints[4] - px;
            float y2 = originalPoints[5] + padding;
            borderPoints[4] = x2;
            borderPoints[5] = y2;

            float x3 = originalPoints[6] + px;
            float y3 = originalPoints[7] + padding;
            borderPoints[6] = x3;
            borderPoints[7] = y3;
        } else {
            float py = padding * 1.5f;
            float x0 = originalPoints[0] - flipFlag * padding;
            float y0 = originalPoints[1] - py;
            borderPoints[0] = x0;
            borderPoints[1] = y0;

            float x1 = originalPoints[2] + flipFlag * padding;
            float y1 = originalPoints[3] - py;
            borderPoints[2] = x1;
            borderPoints[3] = y1;

            float x2 = originalPoints[4] - flipFlag * padding;
            float y2 = originalPoints[5] + py;
            borderPoints[4] = x2;
            borderPoints[5] = y2;

            float x3 = originalPoints[6] + flipFlag * padding;
            float y3 = originalPoints[7] + py;
            borderPoints[6] = x3;
            borderPoints[7] = y3;
        }
    }

    /**
     * Visits the corners in index order 0, 1, 3, 2 (top-left, top-right, bottom-right,
     * bottom-left). Following the stored order 0, 1, 2, 3 instead would give a crossed bow-tie
     * shape.
     */
    public Path createPath(float[] points) {
        outlinePath.reset();
        outlinePath.moveTo(points[0], points[1]);
        outlinePath.lineTo(points[2], points[3]);
        outlinePath.lineTo(points[6], points[7]);
        outlinePath.lineTo(points[4], points[5]);
        outlinePath.close();
        return outlinePath;
    }

    /**
     * Region.setPath keeps only the part of the mapped padded frame that lies inside global, and
     * returns a new Region on each call.
     */
    public Region createClipRegion(Region global) {
        Region region = new Region();
        Path path = createPath(getMappedBorder());
        region.setPath(path, global);
        return region;
    }

    public float[] getMappedPoints() {
        matrix.mapPoints(mappedPoints, originalPoints);
        return mappedPoints;
    }

    public float[] getMappedBorder() {
        matrix.mapPoints(mappedBorder, borderPoints);
        return mappedBorder;
    }

    public float[] getMappedCenter() {
        matrix.mapPoints(mappedCenter, center);
        return mappedCenter;
    }

    public float getSize() {
        // Shorter bitmap side times the scale MatrixUtils reads from the matrix, e.g. a 400x200
        // bitmap at scale 1.5 gives 300.
        return Math.min(bitmap.getWidth(), bitmap.getHeight()) * MatrixUtils.getScale(matrix);
    }

    public EditItem copy() {
        // The copy shares the same bitmap reference but gets its own matrix, so moving it leaves
        // the original unchanged.
        EditItem copy = new EditItem(context, bitmap, flipped);
        copy.index = index;
        copy.matrix = new Matrix(matrix);
        // Moves the copy diagonally by 30dp so it does not sit exactly over the original. The
        // index is kept unchanged.
        int offset = DensityUtils.dp2px(context, 30f);
        copy.matrix.postTranslate(offset, offset);
        return copy;
    }

    public void flip() {
        // preScale mirrors in local space about the bitmap centre, so the item flips in place. The
        // tables are then rebuilt for the new state.
        matrix.preScale(-1, 1, center[0], center[1]);
        flipped = !flipped;
        initOriginalPoints();
        initBorderPoints();
    }
}
