/*
 * Shows a photo fitted inside the view and lets the user mark a region to cut out in one of three
 * modes: a supplied AI mask bitmap, a freehand outline, or a preset shape that can be dragged,
 * rotated and scaled. originalMatrix maps bitmap pixels to view coordinates, and bitmapRect is the
 * image's on-screen bounds; both are recomputed whenever the view size or the bitmap changes.
 * Touch events are routed by the current mode into manualPath or shapeMatrix updates followed by
 * invalidate, and onDraw paints that mode's overlay. Lifting the finger notifies the listener.
 * cutoutBitmap then maps the outline back through the inverse of originalMatrix to crop the
 * original pixels.
 */
package com.tormero.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lb.library.DensityUtils;
import com.lb.library.VersionUtil;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.utils.shape.ShapePathFactory;
import com.tormero.photoeditor.view.cutout.shape.ShapeEntity;

public class CutoutShapeView extends View {
    private static final String TAG = "CutoutShapeView";

    /**
     * Mode values held in action. In cutoutBitmap, any value other than AI or manual falls into
     * the shape branch, but onDraw draws nothing for unknown values and onTouchEvent ignores them.
     */
    public static final int ACTION_AI = 0;
    public static final int ACTION_MANUAL = 1;
    public static final int ACTION_SHAPE = 2;

    private OnCutoutShapeChangeListener onCutoutShapeChangeListener;

    //图片绘制相关
    private Bitmap originalBitmap, aiBitmap;

    /**
     * Turns on anti-aliasing and bitmap filtering for every draw, including bitmaps drawn through
     * a scaling matrix.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint bgPaint, maskPaint, cutoutPaint, shapeFramePaint, manualPaint;
    private int action = ACTION_SHAPE;

    //手动与形状相通矩阵
    private Matrix originalMatrix = new Matrix();
    private RectF bitmapRect = new RectF();

    //形状抠图相关
    private ShapeEntity shapeEntity = new ShapeEntity(0);
    /**
     * Untransformed square centred on the view centre; shapePath is built inside it and
     * shapeMatrix applies the user's moves on top.
     */
    private RectF shapeRect = new RectF();
    private Path shapePath = new Path();
    /**
     * Already in view coordinates, with shapeMatrix applied, so onDraw draws it without a concat.
     */
    private Path shapeFramePath = new Path();

    private Drawable rotateDrawable;
    /**
     * Hit box of the rotate icon, centred on the frame's transformed bottom-right corner.
     */
    private Rect rotateRect = new Rect();
    private Matrix shapeMatrix = new Matrix();
    /**
     * Per-move increments applied with post operations, not absolute values.
     */
    protected float dRotation, dScale, dTranslationX, dTranslationY;
    private float[] shapeCentrePoint = new float[2];
    private boolean rotateDrawableTouch, twoFingerZoom;//是否旋转、是否缩放已经进入

    //手动抠图相关
    private Path manualPath = new Path();
    private int themeColor;
    private PathEffect dashPathEffect;//间隔线
    private boolean manualTouch;//是否进入笔迹Path绘制状态

    /**
     * Preview square around the finger; manualMatrix shifts it so the finger lands near the
     * top-left corner of the view.
     */
    private RectF previewRect = new RectF();
    private Path previewPath = new Path();
    private Matrix manualMatrix = new Matrix();

    //手势相关
    protected PointF fingerOnePoint = new PointF(), fingerTwoPoint = new PointF();
    private int viewWidth, viewHeight;

    /**
     * Limits on the total scale of shapeMatrix, enforced in setShapeScale.
     */
    private static final float MIN_SHAPE_SCALE = 0.3f;
    private static final float MAX_SHAPE_SCALE = 2.7f;

    public CutoutShapeView(Context context) {
        this(context, null);
    }

    public CutoutShapeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutShapeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API level 21 the view renders through a software layer.
        if (!VersionUtil.isAtLeast(21)) {//关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setDither(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.cutoutBackgroundTile);
        // The tile repeats in both directions, so any rect drawn with bgPaint is filled with it.
        bgPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        //形状抠图相关
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent black laid over the image everywhere outside the cutout.
        maskPaint.setColor(0xCC000000);
        cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutoutPaint.setColor(Color.WHITE);
        // With DST_OUT the white fill erases the mask wherever the path is drawn inside the
        // saveLayer, so the photo shows through unmasked.
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //形状描边与旋转图标
        shapeFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapeFramePaint.setColor(Color.WHITE);
        shapeFramePaint.setStyle(Paint.Style.STROKE);
        shapeFramePaint.setStrokeWidth(DensityUtils.dipToPx(context, 1));
        rotateDrawable = VectorDrawableCompat.create(getResources(), AppResources.DrawableRes.shapeRotateIcon, null);

        //手动抠图相关
        themeColor = ContextCompat.getColor(context, AppResources.ColorRes.themeColor);
        int dashLength = DensityUtils.dipToPx(context, 8);
        int dashGap = DensityUtils.dipToPx(context, 4);
        dashPathEffect = new DashPathEffect(new float[]{dashLength, dashGap}, 0);

        manualPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualPaint.setStyle(Paint.Style.STROKE);
        manualPaint.setStrokeWidth(DensityUtils.dipToPx(context, 2));
    }

    /**
     * Keeps only the shape's centre inside bitmapRect, so its edges may still reach past the
     * image. Example: bitmapRect.left is 50 and the centre x is 30, so dX = 20 and the shape
     * shifts right until its centre sits on the image edge.
     */
    private void limitShapeAdjust() {
        float[] adjust = new float[2];
        setShapeCentrePoint(adjust);
        float dX = 0, dY = 0;
        if (adjust[0] < bitmapRect.left) {//限制位置与原图超出范围
            dX = bitmapRect.left - adjust[0];
        } else if (adjust[0] > bitmapRect.right) {
            dX = bitmapRect.right - adjust[0];
        }
        if (adjust[1] < bitmapRect.top) {
            dY = bitmapRect.top - adjust[1];
        } else if (adjust[1] > bitmapRect.bottom) {
            dY = bitmapRect.bottom - adjust[1];
        }
        shapeMatrix.postTranslate(dX, dY);
    }

    //更新并回传图片内容
    private void onCutoutShapeChange() {
        if (onCutoutShapeChangeListener != null) {
            onCutoutShapeChangeListener.onCutoutShapeChange();
        }
    }

    //手动抠图Down触摸事件
    private void onManualDown(@NonNull MotionEvent event) {
        //开始手动绘制笔迹状态
        manualTouch = true;
        fingerOnePoint.x = event.getX(0);
        fingerOnePoint.y = event.getY(0);

        manualPath.reset();//清空笔迹
        manualPath.moveTo(fingerOnePoint.x, fingerOnePoint.y);//笔迹起点

        setManualPreviewRegion();//绘制的预览区域
        invalidate();
    }

    //手动抠图Move触摸事件
    private void onManualMove(@NonNull MotionEvent event) {
        //更新笔迹的点
        float x = (fingerOnePoint.x + event.getX(0)) / 2;
        float y = (fingerOnePoint.y + event.getY(0)) / 2;
        manualPath.quadTo(fingerOnePoint.x, fingerOnePoint.y, x, y);

        //更新触摸点
        fingerOnePoint.x = event.getX(0);
        fingerOnePoint.y = event.getY(0);

        setManualPreviewRegion();//绘制的预览区域
        invalidate();
    }

    //手动抠图Up触摸事件
    private void onManualUp(@NonNull MotionEvent event) {
        manualTouch = false;
        fingerOnePoint.x = event.getX(0);
        fingerOnePoint.y = event.getY(0);

        manualPath.close();

        //剪切超出原图的笔迹
        Path bitmapPath = new Path();
        bitmapPath.addRect(bitmapRect, Path.Direction.CCW);
        manualPath.op(bitmapPath, Path.Op.INTERSECT);

        setManualPreviewRegion();
        invalidate();

        //抠图完成
        onCutoutShapeChange();
    }

    //形状抠图Down触摸事件
    private void onShapeDown(@NonNull MotionEvent event) {
        if (event.getPointerCount() == 1) {
            //判断是否点击旋转图标
            rotateDrawableTouch = rotateRect.contains((int) event.getX(0), (int) event.getY(0));

            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
            twoFingerZoom = false;//放弃缩放
        } else {
            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
            fingerTwoPoint.x = event.getX(1);
            fingerTwoPoint.y = event.getY(1);
            twoFingerZoom = true;//进入缩放
        }
    }

    //形状抠图Move触摸事件
    private void onShapeMove(@NonNull MotionEvent event) {
        if (event.getPointerCount() == 1 && !twoFingerZoom) {
            if (rotateDrawableTouch) {//一指：旋转缩放放大状态
                //获取形状的中心点位
                setShapeCentrePoint(shapeCentrePoint);

                //通过与中心点的关系，计算角度与缩放的变化量
                dScale = GestureMath.scaleBetween(shapeCentrePoint[0], shapeCentrePoint[1],
                        fingerOnePoint.x, fingerOnePoint.y,
                        event.getX(0), event.getY(0));
                dRotation = GestureMath.angleDifference(shapeCentrePoint[0], shapeCentrePoint[1],
                        fingerOnePoint.x, fingerOnePoint.y,
                        event.getX(0), event.getY(0));

                // Scale runs before rotate, and each call re-clamps the position and rebuilds the
                // frame.
                setShapeScale(shapeCentrePoint[0], shapeCentrePoint[1]);//更新缩放
                setShapeRotate(shapeCentrePoint[0], shapeCentrePoint[1]);//更新旋转
            } else {//一指：移动位置状态
                dTranslationX = event.getX(0) - fingerOnePoint.x;
                dTranslationY = event.getY(0) - fingerOnePoint.y;

                setShapeTranslation();//更新位置
            }
            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
        } else if (event.getPointerCount() == 2) {//两指：缩放旋转状态
            dScale = GestureMath.scaleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y,
                    fingerTwoPoint.x, fingerTwoPoint.y,
                    event.getX(0), event.getY(0),
                    event.getX(1), event.getY(1));
            dRotation = GestureMath.angleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y,
                    fingerTwoPoint.x, fingerTwoPoint.y,
                    event.getX(0), event.getY(0),
                    event.getX(1), event.getY(1));
            //以两指触摸点作为缩放旋转中心
            setShapeScale((fingerOnePoint.x + fingerTwoPoint.x) / 2, (fingerOnePoint.y + fingerTwoPoint.y) / 2);
            setShapeRotate((fingerOnePoint.x + fingerTwoPoint.x) / 2, (fingerOnePoint.y + fingerTwoPoint.y) / 2);

            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
            fingerTwoPoint.x = event.getX(1);
            fingerTwoPoint.y = event.getY(1);
        }
        invalidate();//更新View
    }

    //形状抠图Up触摸事件
    private void onShapeUp(@NonNull MotionEvent event) {
        onCutoutShapeChange();//回传图片内容
    }

    /**
     * originalMatrix only scales and translates, so the mapped rect stays the exact on-screen
     * image bounds.
     */
    private void setBitmapRect() {
        if (originalBitmap == null) {
            return;
        }
        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        originalMatrix.mapRect(bitmapRect);
    }

    /**
     * Builds a 100dp square (±50dp) with 8dp corners around the finger. The translate moves the
     * finger point to (58dp,58dp), so the square lands 8dp to 108dp from the view's top-left
     * corner.
     */
    private void setManualPreviewRegion() {
        int sizePx = DensityUtils.dipToPx(getContext(), 50);
        previewRect.set(fingerOnePoint.x - sizePx, fingerOnePoint.y - sizePx,
                fingerOnePoint.x + sizePx, fingerOnePoint.y + sizePx);

        sizePx = DensityUtils.dipToPx(getContext(), 8);
        previewPath.reset();
        previewPath.addRoundRect(previewRect, sizePx, sizePx, Path.Direction.CCW);

        //将以触摸点为中心的预览区域移到左上角
        int offsetPx = DensityUtils.dipToPx(getContext(), 58);
        manualMatrix.setTranslate(-fingerOnePoint.x + offsetPx, -fingerOnePoint.y + offsetPx);
    }

    //原图基础矩阵：显示、原始坐标与显示坐标转换
    private void setOriginalMatrix() {
        if (originalBitmap == null) {
            return;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        float imgRatio = width / (float) height;
        float rectRatio = viewWidth / (float) viewHeight;
        if (imgRatio >= rectRatio) {//图片较宽
            float scale = viewWidth / (float) width;
            originalMatrix.setScale(scale, scale);
            originalMatrix.postTranslate(0, (viewHeight - viewWidth / imgRatio) / 2);
        } else {//图片较高
            float scale = viewHeight / (float) height;
            originalMatrix.setScale(scale, scale);
            originalMatrix.postTranslate((viewWidth - viewHeight * imgRatio) / 2, 0);
        }
        originalMatrix.postScale(0.9f, 0.9f, viewWidth / 2f, viewHeight / 2f);
        setBitmapRect();
    }

    //更新形状中心点
    private void setShapeCentrePoint(float[] dst) {
        dst[0] = viewWidth / 2f;
        dst[1] = viewHeight / 2f;
        shapeMatrix.mapPoints(dst);
    }

    //初始化形状尺寸
    private void setShapeDefaultRect() {
        float size = viewWidth / 3f;
        float l = (viewWidth - size) / 2;
        float t = (viewHeight - size) / 2;
        shapeRect.set(l, t, l + size, t + size);

        //根据形状与SIZE更新形状
        shapePath.reset();
        shapePath.addPath(ShapePathFactory.createShapePath(getContext(), shapeEntity.getType(), shapeRect,
                DensityUtils.dipToPx(getContext(), shapeEntity.getSize())));

        setShapeFrameRect();
    }

    /**
     * Padding is 10dp divided by the scale MatrixUtils.getScale reports for shapeMatrix, so after
     * mapping it stays about 10dp on screen. Example: at scale 2 with 10dp = 30px, the padding is
     * 15 before mapping and 30px after. The corners are mapped one by one, so the frame rotates
     * with the shape.
     */
    private void setShapeFrameRect() {
        float padding = DensityUtils.dipToPx(getContext(), 10);
        padding = padding / MatrixUtils.getScale(shapeMatrix);

        float[] dst = {shapeRect.left - padding, shapeRect.top - padding,
                shapeRect.right + padding, shapeRect.top - padding,
                shapeRect.right + padding, shapeRect.bottom + padding,
                shapeRect.left - padding, shapeRect.bottom + padding};

        shapeMatrix.mapPoints(dst);

        shapeFramePath.reset();
        shapeFramePath.moveTo(dst[0], dst[1]);
        shapeFramePath.lineTo(dst[2], dst[3]);
        shapeFramePath.lineTo(dst[4], dst[5]);
        shapeFramePath.lineTo(dst[6], dst[7]);
        shapeFramePath.close();

        int dp16 = DensityUtils.dipToPx(getContext(), 16);
        // dst[4], dst[5] is the transformed bottom-right corner; the icon box spans 16dp to each
        // side of it.
        rotateRect.set((int) (dst[4] - dp16), (int) (dst[5] - dp16),
                (int) (dst[4] + dp16), (int) (dst[5] + dp16));
        rotateDrawable.setBounds(rotateRect);
    }

    /**
     * The position is clamped before the frame is rebuilt, so the frame matches the clamped shape.
     */
    private void setShapeRotate(float x, float y) {
        shapeMatrix.postRotate(dRotation, x, y);
        limitShapeAdjust();//更新位置限制
        setShapeFrameRect();//更新描边
    }

    /**
     * Clamps the increment so the total scale stays between 0.3 and 2.7. Example: at scale 2.5
     * with dScale 1.2, the product 3.0 exceeds the limit, so dScale becomes 2.7 / 2.5 = 1.08. A
     * local copy is used, so the field keeps the raw value.
     */
    private void setShapeScale(float sx, float sy) {
        float scale = MatrixUtils.getScale(shapeMatrix);
        float dScale = this.dScale;
        if (scale * dScale < MIN_SHAPE_SCALE) {//限制太小
            dScale = MIN_SHAPE_SCALE / scale;
        } else if (scale * dScale > MAX_SHAPE_SCALE) {//限制太大
            dScale = MAX_SHAPE_SCALE / scale;
        }

        shapeMatrix.postScale(dScale, dScale, sx, sy);//按照点位进行缩放

        limitShapeAdjust();//更新位置限制
        setShapeFrameRect();//更新描边框
    }

    private void setShapeTranslation() {
        shapeMatrix.postTranslate(dTranslationX, dTranslationY);
        limitShapeAdjust();//更新位置限制
        setShapeFrameRect();
    }

    //抠图功能，根据当前选中模式返回抠图图片
    public Bitmap cutoutBitmap() {
        if (action == ACTION_AI) {

            return aiBitmap;

        } else if (action == ACTION_MANUAL) {
            try {
                Paint manualPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                manualPathPaint.setColor(Color.WHITE);//填充绘制Path
                Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//从显示取图像

                // The manual outline is stored in view coordinates, so the inverse of
                // originalMatrix alone brings it into bitmap pixel space.
                Matrix Mm = new Matrix();//屏幕坐标转原图坐标
                MatrixUtils.invertMatrix(originalMatrix, Mm);

                Matrix Ma = new Matrix();//路径与图片相同基准：相同的显示坐标
                Ma.set(Mm);

                Bitmap cutoutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cutoutCanvas = new Canvas(cutoutBitmap);//抠出的图片
                cutoutCanvas.save();//画笔迹
                cutoutCanvas.concat(Ma);
                cutoutCanvas.drawPath(manualPath, manualPathPaint);
                cutoutCanvas.restore();

                cutoutCanvas.drawBitmap(originalBitmap, 0, 0, imagePaint);//画图片

                //选取出来的左上点座标
                float minLeft = viewWidth, minTop = viewHeight;

                PathMeasure pathMeasure = new PathMeasure(manualPath, false);
                float[] posArray = new float[2];
                float[] tanArray = new float[2];
                float right = 0, bottom = 0;
                // PathMeasure starts on the first contour and nextContour moves on, so every
                // contour the intersection produced adds to the bounds. Sampling one point per
                // unit of length gives the bounding box in view coordinates.
                do {//遍历所有轮廓
                    float length = pathMeasure.getLength();
                    for (int i = 0; i <= length; i++) {//计算出路径中点的位置
                        pathMeasure.getPosTan(i, posArray, tanArray);

                        minLeft = Math.min(minLeft, posArray[0]);
                        minTop = Math.min(minTop, posArray[1]);
                        right = Math.max(right, posArray[0]);
                        bottom = Math.max(bottom, posArray[1]);
                    }
                } while (pathMeasure.nextContour());
                // Converts view bounds to bitmap pixels by their share of bitmapRect and clamps to
                // the bitmap. Example: left 50, width 900, bitmap width 2000 and minLeft 275 give
                // (225 / 900) * 2000 = 500.
                int left = (int) Math.max((minLeft - bitmapRect.left) / bitmapRect.width() * originalBitmap.getWidth(), 0);
                int top = (int) Math.max((minTop - bitmapRect.top) / bitmapRect.height() * originalBitmap.getHeight(), 0);
                right = (int) Math.min((right - bitmapRect.left) / bitmapRect.width() * originalBitmap.getWidth(), originalBitmap.getWidth());
                bottom = (int) Math.min((bottom - bitmapRect.top) / bitmapRect.height() * originalBitmap.getHeight(), originalBitmap.getHeight());

                return Bitmap.createBitmap(cutoutBitmap, left, top, (int) right - left, (int) bottom - top);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception in the manual branch, and returns the whole original.
            return originalBitmap;
        } else {
            Paint shapePathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shapePathPaint.setColor(Color.WHITE);//填充绘制Path
            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//从显示取图像

            Matrix Mm = new Matrix();//屏幕坐标转原图坐标
            MatrixUtils.invertMatrix(originalMatrix, Mm);

            Matrix Ma = new Matrix();//路径与图片相同的基准就是，有相同的显示坐标
            // The shape path is drawn in untransformed coordinates, so shapeMatrix is applied
            // first and then the inverse of originalMatrix, mapping it straight to bitmap pixels.
            Ma.set(shapeMatrix);
            Ma.postConcat(Mm);

            Bitmap cutoutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cutoutCanvas = new Canvas(cutoutBitmap);//抠出的图片
            cutoutCanvas.save();//画形状
            cutoutCanvas.concat(Ma);
            cutoutCanvas.drawPath(shapePath, shapePathPaint);
            cutoutCanvas.restore();

            cutoutCanvas.drawBitmap(originalBitmap, 0, 0, imagePaint);//画图片

            RectF cutoutRect = new RectF();
            // The crop is the axis-aligned bounds of the transformed shapeRect, clamped to the
            // bitmap.
            Ma.mapRect(cutoutRect, shapeRect);
            int left = (int) Math.max(cutoutRect.left, 0);
            int top = (int) Math.max(cutoutRect.top, 0);
            int right = (int) Math.min(cutoutRect.right, originalBitmap.getWidth());
            int bottom = (int) Math.min(cutoutRect.bottom, originalBitmap.getHeight());

            return Bitmap.createBitmap(cutoutBitmap, left, top, right - left, bottom - top);
        }
    }

    public int getAction() {
        return action;
    }

    public Bitmap getAiBitmap() {
        return aiBitmap;
    }

    public ShapeEntity getShapeEntity() {
        return shapeEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);

        if (originalBitmap == null) {
            return;
        }

        // The background tile fills only the image area, and aiBitmap is drawn through
        // originalMatrix, so it lines up with the image when its pixel size matches the original.
        if (action == ACTION_AI) {
            canvas.drawRect(bitmapRect, bgPaint);

            if (aiBitmap != null) {//绘制蒙板抠图图片
                canvas.drawBitmap(aiBitmap, originalMatrix, null);
            }
        } else if (action == ACTION_MANUAL) {
            canvas.drawBitmap(originalBitmap, originalMatrix, null);

            // While the finger is down, the dashed outline is drawn and then an unmagnified copy
            // of the area under the finger is shown in the corner preview box.
            if (manualTouch) {//绘制手动抠图边缘信息
                manualPaint.setPathEffect(dashPathEffect);
                manualPaint.setColor(themeColor);
                canvas.drawPath(manualPath, manualPaint);

                //绘制预览区域的笔迹与图片
                canvas.save();
                canvas.concat(manualMatrix);
                canvas.clipPath(previewPath);

                // The rect spans from minus one view size to twice the view size, so it fills the
                // clipped preview even when the finger sits at an edge.
                canvas.drawRect(-getWidth(), -getHeight(), getWidth() * 2, getHeight() * 2, bgPaint);
                canvas.drawBitmap(originalBitmap, originalMatrix, null);

                canvas.drawPath(manualPath, manualPaint);
                // The paint switches to solid white for the finger dot and the preview border.
                // Both branches reset the dash and colour before each use.
                manualPaint.setPathEffect(null);
                manualPaint.setColor(Color.WHITE);
                canvas.drawCircle(fingerOnePoint.x, fingerOnePoint.y, DensityUtils.dipToPx(getContext(), 6), manualPaint);
                canvas.restore();

                // The border is drawn after the clip is restored, so its stroke is not cut in half
                // by previewPath.
                canvas.save();
                canvas.concat(manualMatrix);
                canvas.drawPath(previewPath, manualPaint);
                canvas.restore();
            } else {
                if (!manualPath.isEmpty()) {//绘制笔迹为截取图片
                    // The mask and the erase go into an offscreen layer so DST_OUT removes only
                    // the mask, not the photo beneath it.
                    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawRect(bitmapRect, maskPaint);

                    canvas.drawPath(manualPath, cutoutPaint);//清出笔迹区域

                    canvas.restoreToCount(saveCount);

                    manualPaint.setPathEffect(dashPathEffect);
                    manualPaint.setColor(themeColor);
                    canvas.drawPath(manualPath, manualPaint);
                }
            }
        } else if (action == ACTION_SHAPE) {
            canvas.drawBitmap(originalBitmap, originalMatrix, null);

            // Same layering as the manual branch, with the shape path drawn through shapeMatrix.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawRect(bitmapRect, maskPaint);

            canvas.save();
            canvas.concat(shapeMatrix);
            canvas.drawPath(shapePath, cutoutPaint);

            canvas.restore();
            canvas.restoreToCount(saveCount);

            //绘制描边
            canvas.drawPath(shapeFramePath, shapeFramePaint);
            rotateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        setOriginalMatrix();//设置显示矩阵

        setShapeDefaultRect();//初始化形状数据
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (action == ACTION_MANUAL) {
                    if (event.getPointerCount() == 1) {
                        onManualDown(event);
                    }
                } else if (action == ACTION_SHAPE) {
                    onShapeDown(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (action == ACTION_MANUAL) {
                    if (event.getPointerCount() == 1) {
                        onManualUp(event);
                    }
                } else if (action == ACTION_SHAPE) {
                    onShapeUp(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (action == ACTION_MANUAL) {
                    if (event.getPointerCount() == 1) {
                        onManualMove(event);
                    }
                } else if (action == ACTION_SHAPE) {
                    onShapeMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (action == ACTION_SHAPE) {
                    onShapeDown(event);
                }
                break;
        }
        return true;
    }

    /**
     * Clears the freehand outline on every call, even for the same mode; the shape transform is
     * kept.
     */
    public void setAction(int action) {
        this.action = action;
        manualPath.reset();//清空笔迹
        invalidate();
    }

    /**
     * Stores the bitmap without invalidating, so it appears at the next redraw.
     */
    public void setAiBitmap(Bitmap aiBitmap) {
        this.aiBitmap = aiBitmap;
    }

    public void setOnCutoutShapeChangeListener(OnCutoutShapeChangeListener onCutoutShapeChangeListener) {
        this.onCutoutShapeChangeListener = onCutoutShapeChangeListener;
    }

    /**
     * Recomputes originalMatrix and bitmapRect for the new bitmap; does nothing to them if it is
     * null.
     */
    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        setOriginalMatrix();
        invalidate();
    }

    /**
     * Resetting the matrix returns the new shape to its centred default square at scale 1.
     */
    public void setShapeEntity(ShapeEntity shapeEntity) {
        this.shapeEntity = shapeEntity;
        shapeMatrix.reset();//复位矩阵
        setShapeDefaultRect();
        invalidate();
    }

    //抠图编辑事件通知接口
    public interface OnCutoutShapeChangeListener {
        void onCutoutShapeChange();
    }
}
