/*
 * Provides a touch drawing surface over a photo. One finger feeds the current Brush with points
 * mapped out of the user's pan and zoom. Two fingers pan and pinch-zoom within PenConfigure's
 * scale limits, and a short animation snaps the image back when the pinch ends. When a stroke is
 * released it is drawn into cacheBitmap at bitmap resolution and pushed to DrawHistory if storage
 * allows. onDraw layers the photo, the cache and the live stroke. setOriginalBitmap must be called
 * before touches do anything, and onSizeChanged supplies the view size the fit depends on.
 */
package com.tormero.photoeditor.view.draw;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.ToastUtils;
import com.lb.library.DebugFlags;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.draw.brush.Brush;
import com.tormero.photoeditor.view.draw.brush.ColorBrush;
import com.tormero.photoeditor.view.draw.brush.EraserBrush;
import com.tormero.photoeditor.view.draw.brush.SmoothBrush;
import com.tormero.photoeditor.view.draw.brush.StampBrush;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows originalBitmap fitted by originalMatrix, with the user's pan and zoom in userMatrix on top;
 * tempMatrix is originalMatrix followed by userMatrix. The live stroke is kept in fitted-view
 * coordinates, with userMatrix removed, and on release it is baked into cacheBitmap in bitmap
 * pixels.
 */
public class DrawView extends View implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "DrawView";

    /**
     * Set only in onSizeChanged, so they are 0 until the first layout.
     */
    private int viewWidth;
    private int viewHeight;
    private Bitmap originalBitmap;
    /**
     * Transparent overlay the size of originalBitmap that holds committed strokes; null until the
     * first stroke ends or a cache file is loaded.
     */
    private Bitmap cacheBitmap;
    private Paint bitmapPaint;
    /**
     * Installed on the canvas at the start of every onDraw, so all bitmap draws get anti-aliasing
     * and filtering.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private PenConfigure drawConfigure = new PenConfigure();
    private Matrix originalMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    /**
     * originalBitmap's bounds mapped through tempMatrix, which is where the image sits on screen;
     * the live stroke is clipped to it and the snap-back logic reads its edges.
     */
    private RectF bitmapRect = new RectF();
    private Brush pen;
    /**
     * Inverse of userMatrix, recomputed on each ACTION_DOWN and reused by the move and up handlers
     * of that touch.
     */
    private Matrix userInvertMatrix = new Matrix();
    /**
     * Last positions of pointers 0 and 1; onZoomEvent measures each move's pan and scale against
     * them.
     */
    private PointF onePoint = new PointF();
    private PointF twoPoint = new PointF();
    private PointF centerPoint = new PointF();
    /**
     * Reused buffer for mapping each touch point; it holds pen coordinates after mapPoints.
     */
    private float[] downPoint = new float[2];

    private ValueAnimator mZoomAnimator;

    /**
     * A touch either draws or zooms. isZoom becomes true when a second finger lands and stays true
     * until the next ACTION_DOWN.
     */
    private int touchFingerCount;
    private boolean isZoom;
    private boolean isDraw;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Renders through a software layer, so onDraw's saveLayer and drawing run on a software
        // canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);

        // Created without values; startAnimation supplies named holders through setValues before
        // each 150 ms run.
        mZoomAnimator = ValueAnimator.ofFloat();
        mZoomAnimator.setDuration(150);
        mZoomAnimator.addUpdateListener(this);

        // Default brush until setPen replaces it.
        pen = new SmoothBrush(context);
    }

    /**
     * The pen holds points in fitted-view coordinates, so the inverse of originalMatrix maps them
     * to bitmap pixels. For example, with a fit of scale 0.5 and top blank 100, a pen point (200,
     * 300) lands on pixel (400, 400).
     */
    private Bitmap createCacheBitmap() {
        Matrix inverseMatrix = new Matrix(); // draw matrix invert
        MatrixUtils.invertMatrix(originalMatrix, inverseMatrix);

        // Created once and then reused, so each new stroke is drawn over the earlier ones.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.save();
        cacheCanvas.concat(inverseMatrix);// cacheMat平移
        pen.draw(cacheCanvas);
        cacheCanvas.restore();

        return cacheBitmap;
    }

    private void onDownEvent(MotionEvent event) {
        // Inverted once per touch; later move and up events reuse it. A pinch that changes
        // userMatrix always commits the stroke first.
        MatrixUtils.invertMatrix(userMatrix, userInvertMatrix);
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);

        // Brush settings are applied only when a stroke starts, so PenConfigure changes made
        // mid-stroke take effect on the next stroke.
        setPenConfigure();

        pen.moveTo(downPoint[0], downPoint[1]);

        invalidate();
    }

    /**
     * Uses the inverse saved on down; userMatrix cannot change during a stroke because a pinch
     * ends the stroke first.
     */
    private void onDrawEvent(MotionEvent event) {
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);

        pen.lineTo(downPoint[0], downPoint[1]);

        invalidate();
    }

    /**
     * 放大状态下松手后，平移图片使其贴合 View 边界或在 View 中居中
     * */
    private void onGestureZoomIn() {
        // Changing userMatrix's translation moves the on-screen image by the same amount, because
        // userMatrix is applied last. Centring example: viewWidth 1000, image 800 wide with left
        // 50, so dx = 50 - 100 = -50 and the target translation is current + 50, which moves left
        // to 100.
        float defaultTransX = MatrixUtils.getTranslateX(userMatrix);
        float defaultTransY = MatrixUtils.getTranslateY(userMatrix);

        float currentWidth = bitmapRect.width();
        float currentHeight = bitmapRect.height();

        PropertyValuesHolder widthHolder = null;
        // When the image is wider than the view, at most one edge can show a gap, so the order of
        // the two checks does not matter. If neither edge has a gap, the holder stays null and
        // there is no horizontal motion.
        if (currentWidth > viewWidth) {
            if (bitmapRect.right < viewWidth) { // 缩小到尺寸大于 View 时，图片被填充，图片右侧超出 View 并有空白（放大图片时右侧超出 View），需要 X 坐标移动
                // Moves the right edge to the view's edge; for example, viewWidth 1000, right 900
                // and translation -300 give a target of -200.
                float dx = viewWidth - bitmapRect.right + defaultTransX;
                widthHolder = PropertyValuesHolder.ofFloat("translateX", defaultTransX, dx);
            } else if (bitmapRect.left > 0) { // 放大到尺寸大于 View 时，图片左侧超出 View 并有空白
                // Moves the left edge to 0; for example, left 40 and translation 10 give a target
                // of -30.
                float dx = defaultTransX - bitmapRect.left;
                widthHolder = PropertyValuesHolder.ofFloat("translateX", defaultTransX, dx);
            }
        } else { // 尺寸小于 View 原始尺寸
            float dx = bitmapRect.left - (viewWidth - currentWidth) / 2;
            widthHolder = PropertyValuesHolder.ofFloat("translateX", defaultTransX, defaultTransX - dx);
        }

        PropertyValuesHolder heightHolder = null;
        // Same rule as the horizontal case: when taller than the view, pull the top gap or the
        // bottom gap closed, otherwise centre.
        if (currentHeight > viewHeight) {
            if (bitmapRect.top > 0) { // 放大到尺寸大于 View 时，图片上侧超出 View 并有空白
                float dy = defaultTransY - bitmapRect.top;
                heightHolder = PropertyValuesHolder.ofFloat("translateY", defaultTransY, dy);
            } else if (bitmapRect.bottom < viewHeight) { // 缩小到尺寸大于 View 时，图片被填充，图片下侧超出 View 并有空白（放大图片时下侧超出 View），需要 Y 坐标移动
                float dy = viewHeight - bitmapRect.bottom + defaultTransY;
                heightHolder = PropertyValuesHolder.ofFloat("translateY", defaultTransY, dy);
            }
        } else { // 尺寸小于 View 原始尺寸
            float dy = bitmapRect.top - (viewHeight - currentHeight) / 2;
            heightHolder = PropertyValuesHolder.ofFloat("translateY", defaultTransY, defaultTransY - dy);
        }

        // If both holders are null, startAnimation logs and returns without animating.
        startAnimation(null, widthHolder, heightHolder);
    }

    /**
     * Animates userMatrix back to identity (scale 1, translation 0), which returns the image to the
     * fitted layout.
     */
    private void onGestureZoomOut(float scale) {
        float defaultTransX = MatrixUtils.getTranslateX(userMatrix);
        float defaultTransY = MatrixUtils.getTranslateY(userMatrix);

        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scale", scale, 1);
        PropertyValuesHolder widthHolder = PropertyValuesHolder.ofFloat("translateX", defaultTransX, 0);
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofFloat("translateY", defaultTransY, 0);
        // The scale pivot is the origin. Because onAnimationUpdate sets the translation after each
        // scale step, the final frame lands on scale 1 and translation 0.
        centerPoint.x = 0;
        centerPoint.y = 0;
        startAnimation(scaleHolder, widthHolder, heightHolder);
    }

    /**
     * A scale of exactly 1 takes the zoom-out path, which animates the translation back to 0 and
     * re-fits a panned image.
     */
    private void onMultipleUpEvent() {
        float scale = MatrixUtils.getScale(userMatrix);
        if (scale > 1) {
            onGestureZoomIn();
        } else {
            onGestureZoomOut(scale);
        }
        invalidate();
    }

    private void onUpEvent(MotionEvent event) {
        // getX() reads pointer index 0, so when a second finger ends the stroke, the stroke ends
        // at the first finger.
        downPoint[0] = event.getX();
        downPoint[1] = event.getY();
        MatrixUtils.mapPoints(userInvertMatrix, downPoint);
        pen.extendTo(downPoint[0], downPoint[1]);

        cacheBitmap = createCacheBitmap();

        pen.reset();
        invalidate();

        // With StorageUtils reporting at most 50 * 1000 * 1000 available, a toast is shown. The
        // stroke stays visible in cacheBitmap but gets no history entry.
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showLong(getContext(), R.string.storage_space_low);
            return;
        }
        DrawHistory.getInstance().push(cacheBitmap);
    }

    /**
     * The caller ensures two pointers are down, since getX(1) and getY(1) need a second pointer.
     */
    private void onZoomEvent(MotionEvent event) {
        float one_x = event.getX(0);
        float one_y = event.getY(0);
        float two_x = event.getX(1);
        float two_y = event.getY(1);

        centerPoint.x = one_x + (two_x - one_x) / 2;
        centerPoint.y = one_y + (two_y - one_y) / 2;
        // Pans by the shift of the midpoint between the two fingers on each axis.
        float dx = ((one_x - onePoint.x) + (two_x - twoPoint.x)) / 2;
        float dy = ((one_y - onePoint.y) + (two_y - twoPoint.y)) / 2;
        // Clamping example with the defaults: current scale 3.5 and gesture scale 1.5 give 5.25,
        // which is capped at 4, so the applied factor becomes 4 / 3.5 ≈ 1.143.
        float scale = GestureMath.scaleBetweenPairs(onePoint.x, onePoint.y, twoPoint.x, twoPoint.y, one_x, one_y, two_x, two_y);

        float currentScale = MatrixUtils.getScale(userMatrix);
        float aimScale = currentScale * scale;
        if (aimScale > drawConfigure.getMaxScale()) {
            aimScale = drawConfigure.getMaxScale();
            scale = aimScale / currentScale;
        } else if (aimScale < drawConfigure.getMinScale()) {
            aimScale = drawConfigure.getMinScale();
            scale = aimScale / currentScale;
        }

        // Stored so that the next move is measured from these positions rather than from where the
        // pinch began.
        onePoint.x = one_x;
        onePoint.y = one_y;
        twoPoint.x = two_x;
        twoPoint.y = two_y;
        // The pan is applied before the scale, and the scale pivots on the fingers' midpoint, so
        // the content under the fingers stays under them.
        userMatrix.postTranslate(dx, dy);
        userMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
        // tempMatrix and bitmapRect are rebuilt whenever userMatrix changes, so drawing and
        // snap-back see the new placement.
        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);

        setBitmapRect();
        invalidate();
    }

    private void setBitmapRect() {
        if (originalBitmap == null) {
            return;
        }
        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        tempMatrix.mapRect(bitmapRect);
    }

    /**
     * Fits the bitmap centred in the view. For example, a 2000x1000 bitmap in a 1000x1500 view
     * uses the width branch: scale 0.5, height 500, and a top blank of 500.
     */
    private void setOriginalMatrix() {
        if (originalBitmap == null) {
            return;
        }
        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();
        float bitmapAspectRatio = bitmapWidth / bitmapHeight;
        float screenAspectRatio = viewWidth / (float) viewHeight;

        float targetHeight, topBlankHeight;
        float targetWidth, leftBlankWidth;
        originalMatrix.reset();
        // Equal aspect ratios take the width branch, which then fills both dimensions exactly.
        if (bitmapAspectRatio >= screenAspectRatio) {

            targetWidth = viewWidth;
            float scale = targetWidth / bitmapWidth;
            targetHeight = targetWidth / bitmapAspectRatio;
            topBlankHeight = (viewHeight - targetHeight) / 2F;

            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(0, topBlankHeight);
        } else {

            targetHeight = viewHeight;
            float scale = targetHeight / bitmapHeight;
            targetWidth = targetHeight * bitmapAspectRatio;
            leftBlankWidth = (viewWidth - targetWidth) / 2F;

            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(leftBlankWidth, 0);
        }
        // userMatrix is kept, so a size change preserves the user's zoom.
        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);
        setBitmapRect();
    }

    /**
     * Only a ColorBrush gets the configured color.
     */
    private void setPenConfigure() {
        if (pen == null) {
            return;
        }
        if (pen instanceof ColorBrush) {
            ((ColorBrush) pen).setColor(drawConfigure.getColor());
        }
        // Stamp brushes use the effect width unchanged; other brushes divide by the current zoom
        // so they look the configured width on screen. For example, width 40 at zoom 2 becomes 20
        // in pen coordinates, and userMatrix doubles it back.
        if (pen instanceof StampBrush) {
            pen.setWidth(drawConfigure.getEffectWidth());
        } else {
            pen.setWidth(drawConfigure.getBrushWidth() / MatrixUtils.getScale(userMatrix));
        }
        // Converts opacity from percent to 0–255 with integer division; 50 gives 127.
        pen.setAlpha(drawConfigure.getOpacity() * 255 / 100);
    }

    private void startAnimation(PropertyValuesHolder scaleHolder, PropertyValuesHolder transxHolder, PropertyValuesHolder transyHolder) {
        // Cancel first, so holders from a previous snap do not keep driving userMatrix.
        if (mZoomAnimator != null && mZoomAnimator.isRunning()) {
            mZoomAnimator.cancel();
        }
        List<PropertyValuesHolder> animArray = new ArrayList<>();
        if (scaleHolder != null) {
            animArray.add(scaleHolder);
        }
        if (transxHolder != null) {
            animArray.add(transxHolder);
        }
        if (transyHolder != null) {
            animArray.add(transyHolder);
        }
        // With nothing to animate, userMatrix is left where the gesture ended.
        if (animArray.isEmpty()) {
            DebugFlags.log(TAG, "startAnimation:  no animation");
            return;
        }
        PropertyValuesHolder[] animArr = animArray.toArray(new PropertyValuesHolder[0]);
        // setValues replaces any earlier holders, and onAnimationUpdate looks the values up by
        // these names.
        mZoomAnimator.setValues(animArr);
        mZoomAnimator.start();
    }

    /**
     * Builds a full-resolution composite of the photo and the committed strokes, unaffected by
     * zoom; returns null when no photo is set.
     */
    public Bitmap createSaveBitmap() {
        if (originalBitmap == null) {
            return null;
        } else {
            Bitmap output = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas outputCanvas = new Canvas(output);
            outputCanvas.drawBitmap(originalBitmap, 0, 0, bitmapPaint);
            if (cacheBitmap != null) {
                outputCanvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            }
            return output;
        }
    }

    public Brush getPen() {
        return pen;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale;
        float dx, dy;
        Object animvalue = animation.getAnimatedValue("scale");
        if (animvalue != null) {
            float old_scale = MatrixUtils.getScale(userMatrix);
            scale = (float) animvalue / old_scale;
            userMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
        }
        // The translation is read after the scale step because postScale around centerPoint also
        // moves the translation.
        float transx = MatrixUtils.getTranslateX(userMatrix);
        float transy = MatrixUtils.getTranslateY(userMatrix);

        animvalue = animation.getAnimatedValue("translateX");
        if (animvalue != null) {
            dx = (float) animvalue - transx;
        } else {
            dx = 0f;
        }
        animvalue = animation.getAnimatedValue("translateY");
        if (animvalue != null) {
            dy = (float) animvalue - transy;
        } else {
            dy = 0f;
        }

        if (dx != 0 || dy != 0) {
            userMatrix.postTranslate(dx, dy);
        }

        tempMatrix.set(originalMatrix);
        tempMatrix.postConcat(userMatrix);
        setBitmapRect();

        // postInvalidate, so the redraw is scheduled even if the update does not run on the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        if (originalBitmap == null) {
            return;
        }
        // The photo is drawn outside the layer and the cache plus live stroke inside it, so
        // whatever the eraser paints combines with the cache pixels alone before the layer is
        // composited over the photo.
        if (pen instanceof EraserBrush) {
            canvas.drawBitmap(originalBitmap, tempMatrix, bitmapPaint);
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, tempMatrix, bitmapPaint);
            }
            canvas.save();
            // Pen coordinates exclude userMatrix only; the canvas already has the view's own
            // placement.
            canvas.concat(userMatrix);//应用边界矩阵
            pen.draw(canvas);
            canvas.restore();
            canvas.restoreToCount(layerId);
        } else {
            canvas.drawBitmap(originalBitmap, tempMatrix, bitmapPaint);
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, tempMatrix, bitmapPaint);
            }
            canvas.save();
            // The clip is set before concat, so bitmapRect is used in view coordinates; the eraser
            // branch draws its stroke unclipped.
            canvas.clipRect(bitmapRect);
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        setOriginalMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originalBitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchFingerCount = 1;
                onePoint.x = event.getX(0);
                onePoint.y = event.getY(0);
                isDraw = false;
                isZoom = false;
                onDownEvent(event);
                break;
            // A third finger resets onePoint and twoPoint to pointers 0 and 1, and the zoom
            // continues from there.
            case MotionEvent.ACTION_POINTER_DOWN://检测到多指按下，进入缩放状态
                touchFingerCount += 1;
                onePoint.x = event.getX(0);
                onePoint.y = event.getY(0);
                twoPoint.x = event.getX(1);
                twoPoint.y = event.getY(1);
                // 处于绘制状态时，判断到需要进入缩放状态，弹起绘制的笔迹
                if (isDraw) {
                    isDraw = false;
                    onUpEvent(event);
                }
                isZoom = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a pinch, a single remaining finger neither zooms nor draws, because isZoom
                // stays true until the next ACTION_DOWN.
                if (touchFingerCount >= 2 && isZoom) {
                    onZoomEvent(event);
                } else if (!isZoom) {
                    isDraw = true;
                    onDrawEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 缩放中抬起手指只剩一指时，结束缩放并回弹
                touchFingerCount -= 1;
                // The snap-back starts once, when the count drops back to one finger.
                if (isZoom && touchFingerCount <= 1) {
                    onMultipleUpEvent();
                }
                break;
            case MotionEvent.ACTION_UP://检测到单指或两指按松开,将涂鸦区域添加到集合。
                // A touch that ended as a zoom commits no stroke, because isDraw was cleared when
                // the second finger landed.
                touchFingerCount = 0;
                if (isDraw) {
                    onUpEvent(event);
                }
                break;
        }
        return true;
    }

    /**
     * A null path clears every committed stroke. Otherwise the file is loaded into the cache,
     * which is created at originalBitmap's size if missing, so originalBitmap must already be set.
     */
    public void setCacheFilePath(String path) {
        if (path == null) {
            cacheBitmap = null;
        } else {
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            BitmapUtils.loadInto(cacheBitmap, path);
        }
        invalidate();
    }

    /**
     * Kept by reference, so later changes to the object affect zoom limits immediately and brush
     * settings from the next stroke on.
     */
    public void setDrawConfigure(PenConfigure drawConfigure) {
        this.drawConfigure = drawConfigure;
    }

    /**
     * Resets the user's zoom and re-fits the view; cacheBitmap is left unchanged.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        userMatrix.reset();
        setOriginalMatrix();
        invalidate();
    }

    /**
     * onDraw uses the new pen right away; its width, color and alpha are set at the next
     * ACTION_DOWN.
     */
    public void setPen(Brush pen) {
        this.pen = pen;
    }
}
