/*
 * Shows an image for cutting out: one finger paints strokes with the current brush, two fingers
 * pinch-zoom and pan, and each finished stroke is baked into a cache bitmap that goes to
 * CutoutHistory. originalMatrix fits the bitmap centered in the view, userMatrix holds the user's
 * zoom and pan, and tempMatrix, their product, draws the image and yields bitmapRect, its
 * on-screen bounds. Stroke points live in the space before userMatrix, so onDraw applies
 * userMatrix to the pen while createCacheBitmap applies the inverse of originalMatrix. After a
 * pinch, an animation moves userMatrix back into bounds. setOriginalBitmap must come before the
 * cache and segment setters.
 */
package com.tormero.photoeditor.view.cutout;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.cutout.brush.Brush;
import com.tormero.photoeditor.view.cutout.brush.EraserBrush;

import java.util.ArrayList;
import java.util.List;

public class CutoutView extends View implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "CutoutView";

    private Bitmap originalBitmap; // 原始位图
    private Bitmap segmentBitmap; // segment结果位图
    /**
     * Null until the first edit; while null, drawing and cutoutBitmap use the original image
     * instead.
     */
    private Bitmap cacheBitmap; // 操作后结果位图

    /**
     * Adds anti-aliasing and bitmap filtering to every draw on the view's canvas, which smooths
     * the scaled image.
     */
    private PaintFlagsDrawFilter mDrawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint bitmapPaint; // 绘制位图
    /**
     * SRC_IN keeps the source only where the destination already has alpha, so drawing the
     * original through this paint over pen strokes inside a layer brings back original pixels
     * exactly where the stroke covered.
     */
    private Paint repairPaint; // 绘制修补图片
    private CutoutConfig configure = new CutoutConfig(); // 配置信息
    private Brush pen; // 画笔工具
    /**
     * Counts the pointers currently down; isZoom stays set after a pinch until the next
     * ACTION_DOWN, so a finger left on screen does not start drawing.
     */
    private int touchFingerCount; // 手指个数;
    private boolean isDraw; // true，手指绘制画笔;
    private boolean isZoom; // true， 手指缩放;
    private ValueAnimator mZoomAnimator;

    // 视图宽高
    private int viewHeight;
    private int viewWidth;

    // 初始矩阵、变换矩阵、临时矩阵（上面两个矩阵相乘）
    private Matrix originalMatrix = new Matrix(); // 原始矩阵
    private Matrix userMatrix = new Matrix(); // 变换矩阵
    private Matrix tempMatrix = new Matrix(); // 临时矩阵

    /**
     * On-screen bounds of the whole bitmap under tempMatrix; used by the snap-back animation and
     * to clip strokes in onDraw.
     */
    private RectF bitmapRect = new RectF(); // 位图尺寸

    /**
     * Inverse of userMatrix taken when a stroke starts and reused for each point of that stroke.
     */
    private Matrix userInvertMatrix = new Matrix();
    /**
     * Pointer positions from the previous zoom event; each move step is measured against them and
     * they are then overwritten.
     */
    private PointF onePoint = new PointF();
    private PointF twoPoint = new PointF();
    /**
     * Pivot shared by the pinch steps and by the scale animation.
     */
    private PointF centerPoint = new PointF();
    /**
     * Reused two-element buffer for mapping one touch point at a time.
     */
    private float[] downPoint = new float[2];

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Software rendering for the view, so the saveLayer and Porter-Duff compositing in onDraw
        // run on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);

        repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        repairPaint.setDither(true);
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Created with no values; startAnimation supplies holders named scale, translateX and
        // translateY before each run, and onAnimationUpdate reads them back by those names.
        mZoomAnimator = ValueAnimator.ofFloat();
        mZoomAnimator.setDuration(150);
        mZoomAnimator.addUpdateListener(this);

        // Default pen; setPen swaps it, and its type picks the compositing branch in onDraw and
        // createCacheBitmap.
        pen = new EraserBrush(context);
    }

    /**
     * 创建缓存位图
     */
    private Bitmap createCacheBitmap() {
        // 创建目标位图 --> 计算逆矩阵 --> 计算位图一些位置信息 --> 将画笔还原到初始位置下 --> 应用画笔集合到目标位图
        Matrix invertMatrix = new Matrix();
        // originalMatrix maps bitmap pixels to view space, so its inverse brings stroke points
        // back to bitmap pixels: with scale 0.5 and a y offset of 500, the point (100, 600) maps
        // to (200, 200).
        MatrixUtils.invertMatrix(originalMatrix, invertMatrix);

        Bitmap dstBitmap =
                Bitmap.createBitmap(
                        originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);

        int layerId;
        // Eraser branch: the current image and the stroke are drawn into the same layer, so the
        // pen acts directly on the image pixels.
        if (pen instanceof EraserBrush) {
            layerId =
                    canvas.saveLayer(
                            0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(cacheBitmap == null ? originalBitmap : cacheBitmap, 0, 0, bitmapPaint);
            canvas.save();
            canvas.concat(invertMatrix);
            pen.draw(canvas);
            canvas.restore();
        } else {
            // Other pens: the current image is drawn first and the stroke goes into a separate
            // layer; the original drawn through repairPaint keeps only the stroked area, and
            // restoring the layer lays those pixels over the current image.
            canvas.drawBitmap(cacheBitmap == null ? originalBitmap : cacheBitmap, 0, 0, bitmapPaint);
            layerId =
                    canvas.saveLayer(
                            0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.save();
            canvas.concat(invertMatrix);
            pen.draw(canvas);
            canvas.restore();
            canvas.drawBitmap(originalBitmap, 0, 0, repairPaint);
        }
        // Restoring to the saved count composites the layer onto dstBitmap; the result is a new
        // bitmap, and the previous cacheBitmap is left unchanged.
        canvas.restoreToCount(layerId);

        return dstBitmap;
    }

    /**
     * 手指落下事件
     */
    private void onDownEvent(MotionEvent event) {
        // 创建当前矩阵下逆矩阵 --> 计算手指在当前矩阵下位置 --> 手指落下
        MatrixUtils.invertMatrix(userMatrix, userInvertMatrix);
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        // Points are stored in the space before userMatrix, so a stroke stays fixed to the image
        // under later zoom or pan. userInvertMatrix is kept for the rest of the stroke; userMatrix
        // cannot change mid-stroke because a second finger ends the stroke first.
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);
        // The stroke width is fixed here from the zoom at stroke start, so zooming later does not
        // change it.
        setPenConfigure();
        pen.moveTo(downPoint[0], downPoint[1]);
        invalidate();
    }

    /**
     * 手指绘制事件
     */
    private void onDrawEvent(MotionEvent event) {
        // 计算手指在当前矩阵下位置 --> 手指绘制
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);

        // Each move extends the path from the previous point using the same inverse matrix taken
        // on touch-down.
        pen.quadTo(downPoint[0], downPoint[1]);
        invalidate();
    }

    /**
     * 多指抬起时 超出 布局宽高，使其回到 布局边界
     */
    private void onGestureZoomIn() {
        // 创建动画属性值
        PropertyValuesHolder xHolder = null;
        PropertyValuesHolder yHolder = null;

        // 当前值
        float x = MatrixUtils.getTranslateX(userMatrix);
        float y = MatrixUtils.getTranslateY(userMatrix);

        // 位图矩形区域宽高
        float w = bitmapRect.width();
        float h = bitmapRect.height();

        /** 水平方向 */
        if (w > viewWidth) {
            if (bitmapRect.right < viewWidth) {
                // 结束值
                float e = viewWidth - bitmapRect.right + x;
                xHolder = PropertyValuesHolder.ofFloat("translateX", x, e);
            } else if (bitmapRect.left > 0) {
                // 结束值
                float e = x - bitmapRect.left;
                xHolder = PropertyValuesHolder.ofFloat("translateX", x, e);
            }
        } else {
            // 结束值
            float e = x - (bitmapRect.left - (viewWidth - w) / 2);
            xHolder = PropertyValuesHolder.ofFloat("translateX", x, e);
        }

        /** 竖直方向 */
        if (h > viewHeight) {
            if (bitmapRect.top > 0) {
                // 结束值
                float e = y - bitmapRect.top;
                yHolder = PropertyValuesHolder.ofFloat("translateY", y, e);
            } else if (bitmapRect.bottom < viewHeight) {
                // 结束值
                float e = viewHeight - bitmapRect.bottom + y;
                yHolder = PropertyValuesHolder.ofFloat("translateY", y, e);
            }
        } else {
            // 结束值
            float e = y - (bitmapRect.top - (viewHeight - h) / 2);
            yHolder = PropertyValuesHolder.ofFloat("translateY", y, e);
        }
        // No scale holder is passed, so the zoom level is kept and only the position animates.
        startAnimation(null, xHolder, yHolder);
    }

    /**
     * 多指抬起时 小于 布局宽高，使其回到 布局大小
     */
    private void onGestureZoomOut(float scale) {
        // 当前值
        float translateX = MatrixUtils.getTranslateX(userMatrix);
        float translateY = MatrixUtils.getTranslateY(userMatrix);

        // Animating to scale 1 and translation 0 about the pivot (0, 0) brings userMatrix back to
        // identity, so the image returns to the fit set by originalMatrix.
        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scale", scale, 1);
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translateX", translateX, 0);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translateY", translateY, 0);

        // 设置缩放中心点
        centerPoint.x = 0;
        centerPoint.y = 0;
        startAnimation(scaleHolder, xHolder, yHolder);
    }

    /**
     * 多指抬起事件
     */
    private void onMultipleUpEvent() {
        // 恢复位图至正确位置 --> 刷新UI
        float scale = MatrixUtils.getScale(userMatrix);
        if (scale > 1) {
            onGestureZoomIn();
        } else {
            onGestureZoomOut(scale);
        }
        invalidate();
    }

    /**
     * 手指抬起事件
     */
    private void onUpEvent(MotionEvent event) {
        // 手指抬起 --> 计算手指在矩阵下位置 --> 手指抬起 --> 创建结果缓存 --> 重置手指抬起 --> 刷新UI --> 保存至历史记录中
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);

        // lineTo ends the stroke at the lift point, in the same pre-zoom space as the other
        // points.
        pen.lineTo(downPoint[0], downPoint[1]);

        // The stroke is baked into a new cache and the pen is reset, so the next onDraw shows the
        // baked result without drawing the stroke a second time.
        cacheBitmap = createCacheBitmap();
        pen.reset();
        invalidate();

        // Threshold is 50,000,000 in the units StorageUtils reports; below it the stroke stays in
        // cacheBitmap but is not added to the history.
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showLong(getContext(), AppResources.StringRes.low_storage_tip);
            return;
        }

        // pushBitmap stores a copy, so setCacheFilePath loading into cacheBitmap later does not
        // change the bitmap being saved.
        CutoutHistory.getInstance().pushBitmap(cacheBitmap);
    }

    /**
     * 双指缩放
     */
    private void onZoomEvent(MotionEvent event) {
        float x1 = event.getX(0); // 第一根手指位置
        float y1 = event.getY(0);
        float x2 = event.getX(1); // 第二根手指位置
        float y2 = event.getY(1);

        // 设置缩放中心点
        centerPoint.x = x1 + (x2 - x1) / 2;
        centerPoint.y = y1 + (y2 - y1) / 2;
        // 移动
        float translateX = ((x1 - onePoint.x) + (x2 - twoPoint.x)) / 2;
        float translateY = ((y1 - onePoint.y) + (y2 - twoPoint.y)) / 2;
        // 缩放
        float scale =
                GestureMath.scaleBetweenPairs(onePoint.x, onePoint.y, twoPoint.x, twoPoint.y, x1, y1, x2, y2);

        float oldScale = MatrixUtils.getScale(userMatrix);
        float newScale = oldScale * scale;

        // Clamp on the total scale: an old scale of 3.5 and a step of 1.5 give 5.25, which is cut
        // to 4, so the step becomes 4 / 3.5 ≈ 1.143.
        if (newScale > configure.getMaxScale()) {
            newScale = configure.getMaxScale();
            scale = newScale / oldScale;
        } else if (newScale < configure.getMinScale()) {
            newScale = configure.getMinScale();
            scale = newScale / oldScale;
        }

        // The current positions become the reference for the next move event.
        onePoint.x = x1;
        onePoint.y = y1;
        twoPoint.x = x2;
        twoPoint.y = y2;

        // Both are post operations, so the pan and the scale about the pivot are applied in view
        // coordinates after the existing transform.
        userMatrix.postTranslate(translateX, translateY);
        userMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);

        // tempMatrix is originalMatrix followed by userMatrix. It must be rebuilt whenever either
        // changes, because bitmapRect and onDraw depend on it.
        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);

        setBitmapRect();
        invalidate();
    }

    /**
     * 设置位图尺寸
     */
    private void setBitmapRect() {
        if (originalBitmap == null) {
            return;
        }
        // Mapping the full bitmap rectangle through tempMatrix gives the image's current bounds in
        // the view.
        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        tempMatrix.mapRect(bitmapRect);
    }

    /**
     * 计算原始位图在布局中居中显示的矩阵
     */
    private void setOriginalMatrix() {
        // 检查原始位图是否设置 --> 计算位图宽高比例 --> 计算视图宽高比例 --> 比较 --> 设置初始大小矩阵
        if (originalBitmap == null) {
            return;
        }

        float bitmapW = originalBitmap.getWidth(); // 原始位图宽高
        float bitmapH = originalBitmap.getHeight();
        float bitmapRatio = bitmapW / bitmapH; // 原始位图宽高比例

        float viewRatio = viewWidth / (float) viewHeight; // 视图宽高比例

        // 重置矩阵 --> 中心点X方向 --> 中心点Y方向
        originalMatrix.reset();
        // E.g. a 2000x1000 bitmap (ratio 2) in a 1000x1500 view (ratio about 0.67) fits the width:
        // scale 0.5 and translateY (1500 - 500) / 2 = 500; a relatively taller image fits the
        // height and is centered horizontally.
        if (bitmapRatio >= viewRatio) {
            // 水平方向正好充满，竖直方向缩放
            float scale = viewWidth / bitmapW; // 缩放比例
            float translateY = (viewHeight - viewWidth / bitmapRatio) / 2; // 位移值
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(0, translateY);
        } else {
            // 竖直方向正好充满，水平方向缩放
            float scale = viewHeight / bitmapH; //  缩放比例
            float translateX = (viewWidth - viewHeight * bitmapRatio) / 2; // 位移值
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(translateX, 0);
        }
        // tempMatrix is rebuilt because originalMatrix has just changed, and bitmapRect depends on
        // it.
        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);

        setBitmapRect();
    }

    /**
     * 设置画笔参数
     */
    private void setPenConfigure() {
        if (pen == null) {
            return;
        }

        float penSize = configure.getPenSize();
        float scale = MatrixUtils.getScale(userMatrix);
        // Dividing by the zoom keeps the width on screen the same: size 55 at zoom 2 gives 27.5 in
        // pre-zoom space, which userMatrix draws back at 55 px; the feather is passed as it is.
        pen.setStrokeWidth(penSize / scale);
        pen.setBlur(configure.getFeather());
    }

    private void startAnimation(
            PropertyValuesHolder scaleHolder,
            PropertyValuesHolder xHolder,
            PropertyValuesHolder yHolder) {
        // A running animation is cancelled first because its holders are about to be replaced; the
        // start values come from the caller's reading of the current matrix.
        if (mZoomAnimator != null && mZoomAnimator.isRunning()) {
            mZoomAnimator.cancel();
        }

        /** 添加属性值 */
        List<PropertyValuesHolder> animations = new ArrayList<>();
        if (scaleHolder != null) {
            animations.add(scaleHolder);
        }
        if (xHolder != null) {
            animations.add(xHolder);
        }
        if (yHolder != null) {
            animations.add(yHolder);
        }

        // With no holders there is nothing to run, so the animator is left stopped.
        if (animations.isEmpty()) {
            DebugFlags.log(TAG, "startAnimation:  no animation");
            return;
        }
        mZoomAnimator.setValues(animations.toArray(new PropertyValuesHolder[0]));
        mZoomAnimator.start();
    }

    /**
     * 得到抠图后的图片
     */
    public Bitmap cutoutBitmap() {
        // Returns the live cache, not a copy; with no edits it returns the original image.
        return cacheBitmap != null ? cacheBitmap : originalBitmap;
    }

    public CutoutConfig getConfigure() {
        return configure;
    }

    public Brush getPen() {
        return pen;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 当前矩阵数值 --> 还原到矩阵上 --> 刷新UI
        Object scale = animation.getAnimatedValue("scale");
        // The animated scale is absolute, so the step is the target divided by the current scale:
        // current 0.6 and animated 0.8 give postScale about 1.333.
        if (scale != null) {
            float value = (float) scale / MatrixUtils.getScale(userMatrix);
            userMatrix.postScale(value, value, centerPoint.x, centerPoint.y);
        }

        // Translation is read after the scale step because scaling about a pivot also moves the
        // translation; the animated values are absolute, so only the difference is applied.
        float tx = MatrixUtils.getTranslateX(userMatrix);
        float ty = MatrixUtils.getTranslateY(userMatrix);

        float deltaX = 0;
        Object translateX = animation.getAnimatedValue("translateX");
        if (translateX != null) {
            deltaX = (float) translateX - tx;
        }

        float deltaY = 0;
        Object translateY = animation.getAnimatedValue("translateY");
        if (translateY != null) {
            deltaY = (float) translateY - ty;
        }

        if (deltaX != 0 || deltaY != 0) {
            userMatrix.postTranslate(deltaX, deltaY);
        }

        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);

        setBitmapRect();
        // postInvalidate requests the redraw without needing to be on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 过滤器 --> 不存在图片就跳过 --> 创建layer --> 计算局部图层 --> 缓存图片 --> 绘制画笔 --> 刷新UI
        canvas.setDrawFilter(mDrawFilter);

        if (originalBitmap == null) {
            return;
        }

        int layerId;
        // Same compositing as createCacheBitmap but in view space: the image goes through
        // tempMatrix and the pen through userMatrix.
        if (pen instanceof EraserBrush) {
            layerId =
                    canvas.saveLayer(
                            0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(cacheBitmap == null ? originalBitmap : cacheBitmap, tempMatrix, bitmapPaint);
            canvas.save();
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
        } else {
            // Uses the cache when there is one, otherwise the original.
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, tempMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(originalBitmap, tempMatrix, bitmapPaint);
            }
            layerId =
                    canvas.saveLayer(
                            0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.save();
            // Clipping to bitmapRect keeps the stroke from showing outside the image area on
            // screen.
            canvas.clipRect(bitmapRect);
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
            canvas.drawBitmap(originalBitmap, tempMatrix, repairPaint);
        }
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The fit is recomputed for the new size while the user's zoom and pan in userMatrix are
        // kept.
        setOriginalMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 原始位图为空则按键事件不作处理
        if (originalBitmap == null) {
            // Returning false with no image declines the gesture, so its later events are not
            // delivered to this view.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // 手指落下，重置手指个数和手指绘制状态
                touchFingerCount = 1;
                // The first finger is stored as a zoom reference in case a second finger joins.
                onePoint.x = event.getX(0);
                onePoint.y = event.getY(0);
                isDraw = false;
                isZoom = false;
                onDownEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves draw only while no pinch has started in this gesture; after a pinch, moves
                // with fewer than two fingers do nothing.
                if (touchFingerCount >= 2 && isZoom) {
                    onZoomEvent(event);
                } else if (!isZoom) {
                    isDraw = true;
                    onDrawEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 当前绘制路径抬起，设置多指缩放，重置手指坐标
                touchFingerCount++;
                // Both references are reset from pointers 0 and 1, so the first zoom step measures
                // from this moment and does not jump.
                onePoint.x = event.getX(0);
                onePoint.y = event.getY(0);
                twoPoint.x = event.getX(1);
                twoPoint.y = event.getY(1);
                // A second finger ends the stroke in progress and commits it through onUpEvent,
                // using this event's primary pointer position.
                if (isDraw) {
                    isDraw = false;
                    onUpEvent(event);
                }
                isZoom = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                touchFingerCount--;
                // The snap-back runs once the pinch is down to one finger; isZoom stays true until
                // the next ACTION_DOWN.
                if (isZoom && touchFingerCount <= 1) {
                    onMultipleUpEvent();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchFingerCount = 0;
                // Commits only if at least one move happened, so a tap on its own adds no history
                // entry.
                if (isDraw) {
                    onUpEvent(event);
                }
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * 设置缓存图片
     */
    public void setCacheFilePath(String path) {
        // 检查缓存图片路径为空
        if (path == null) {
            // A null path drops the cache so the original is shown, matching CutoutHistory.undo
            // returning null.
            cacheBitmap = null;
        } else {
            // 目标位图为空 --> 创建目标位图 --> 读取缓存文件到位图
            if (cacheBitmap == null) {
                cacheBitmap =
                        Bitmap.createBitmap(
                                originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            BitmapUtils.loadBitmap(cacheBitmap, path);
        }
        invalidate();
    }

    /**
     * 设置原始位图
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        // 设置原始位图 --> 重置变换矩阵 -->  刷新UI
        originalBitmap = bitmap;
        // The zoom and pan are reset for the new image; cacheBitmap is not cleared here.
        userMatrix.reset();
        setOriginalMatrix();
        invalidate();
    }

    public void setPen(Brush pen) {
        // No redraw is requested; the new pen applies from the next stroke and draw, and its type
        // decides the compositing branch.
        this.pen = pen;
    }

    /**
     * 设置分割图片获取结果
     */
    public void setSegmentBitmap(Bitmap bitmap) {
        segmentBitmap = bitmap;
        // 根据现有的 缓存图片 是否存在来分支处理
        if (cacheBitmap == null) {
            // 创建目标位图 --> 创建Canvas --> 缩放结果图片 --> 绘制图片
            cacheBitmap =
                    Bitmap.createBitmap(
                            originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cacheBitmap);
            Matrix matrix = new Matrix();
            // The scale is taken from the widths only and used on both axes: a 1000-wide original
            // and a 500-wide segment give 2.
            float scale = cacheBitmap.getWidth() / (float) bitmap.getWidth();
            matrix.setScale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, null);
        } else {
            // 创建目标位图 --> 创建Canvas --> 绘制缓存图片 --> 缩放分割结果图片 --> 创建画笔 --> 绘制图片
            Bitmap dstBitmap =
                    Bitmap.createBitmap(
                            originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
            Matrix matrix = new Matrix();
            float scale = dstBitmap.getWidth() / (float) bitmap.getWidth();
            matrix.setScale(scale, scale);
            // SRC_IN keeps the segment's pixels weighted by the alpha the cache already has, so
            // areas already removed stay transparent.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, matrix, paint);
            cacheBitmap = dstBitmap;
        }
        invalidate();

        // Same storage check as onUpEvent: when it fails, the new cache is shown but not added to
        // the history.
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showLong(getContext(), AppResources.StringRes.low_storage_tip);
            return;
        }

        CutoutHistory.getInstance().pushBitmap(cacheBitmap);
    }
}
