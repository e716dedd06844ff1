/*
 * Shows a user photo beneath a frame bitmap and lets gestures pan, scale and rotate the photo
 * while the frame stays fixed. The photo's on-screen matrix matrixTemp is rebuilt as
 * originalMatrix (the fit to the view) followed by transformationMatrix (the accumulated
 * gestures). bitmapRect is then refreshed from it, so the next gesture pivots on the photo's
 * current centre. The GestureView hooks setTranslation, setRotate and setScale receive deltas in
 * inherited fields. They snap the photo to the centre and to multiples of 90 degrees and hold it
 * there until the drag passes a threshold. onDraw paints photo, frame and, during touch, guide
 * lines, and createBitmap renders the same drawing off-screen.
 */
package com.tormero.photoeditor.view.template;

import static java.lang.Math.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.view.editor.GestureView;

public class PosterView extends GestureView {

    /**
     * Upper bound for the cumulative gesture scale in currentScale, enforced in setScale; there is
     * no lower bound.
     */
    private static final float MAX_SCALE = 10F;

    /**
     * View size recorded in onSizeChanged and read by both fit calculations; it stays 0 until the
     * first layout pass.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * 原图
     */
    private Bitmap originalBitmap;

    /**
     * 模板
     */
    private Bitmap frameBitmap;

    /**
     * 模板Matrix，使模板适应View
     */
    private Matrix frameMatrix = new Matrix();

    /**
     * 原图初始Matrix，使原图适应View
     */
    private Matrix originalMatrix = new Matrix();

    /**
     * 原图变换Matrix，平移，缩放，旋转。
     */
    private Matrix transformationMatrix = new Matrix();

    /**
     * 原图当前Matrix。
     */
    private Matrix matrixTemp = new Matrix();

    /**
     * 原图变换的临时值。
     */
    private float translationTempX;

    private float translationTempY;

    /**
     * Rotation accumulated while the photo is held on a multiple of 90 degrees; it is cleared
     * whenever the rotation is off such a multiple.
     */
    private float rotationTemp;

    /**
     * 变换后原图Rect
     */
    private RectF bitmapRect = new RectF();

    /**
     * 平移中心点线。
     */
    private Drawable lineV;

    private Drawable lineH;

    /**
     * 旋转点线
     */
    private Paint linePaint;

    /**
     * Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas, so the scaled
     * and rotated photo is drawn smoothly.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint paint;

    public PosterView(Context context) {
        this(context, null);
    }

    public PosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFFFFFFFF);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(androidx.core.content.ContextCompat.getColor(context, AppResources.ColorRes.guideLine));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        linePaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0));

        lineV = androidx.core.content.ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineVertical);
        lineH = androidx.core.content.ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineHorizontal);
    }

    /**
     * Replays the full view drawing, including the white background and any guides showing while
     * touch is set, into a new ARGB_8888 bitmap. Example: a 1080 px wide view with scale 2 and
     * width 2160 yields a double-resolution export.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        draw(canvas);
        return result;
    }

    /**
     * Discards all gesture transforms and returns the photo to its fitted position; the frame is
     * unaffected because frameMatrix depends only on the view and frame sizes.
     */
    @Override
    protected void doubleTap() {
        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1f;
        currentRotation = 0f;
        transformationMatrix.reset();
        matrixTemp.set(originalMatrix);
        setBitmapRect();
        invalidate();
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);


        if (originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, matrixTemp, paint);
        }

        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, frameMatrix, paint);
        }

        // Guides appear only while touch is set, and each one only when its offset is exactly
        // zero, which the snapping in setTranslation and setRotate produces.
        if (touch) {
            if (currentTranslation[0] == 0) {
                // Two markers 10 px wide and 100 px tall at the photo's centre x, one against the
                // top edge of the view and one against the bottom.
                lineV.setBounds((int) bitmapRect.centerX() - 5, 0, (int) bitmapRect.centerX() + 5, 100);
                lineV.draw(canvas);
                lineV.setBounds((int) bitmapRect.centerX() - 5, getHeight() - 100, (int) bitmapRect.centerX() + 5, getHeight());
                lineV.draw(canvas);
            }

            if (currentTranslation[1] == 0) {
                lineH.setBounds(0, (int) bitmapRect.centerY() - 5, 100, (int) bitmapRect.centerY() + 5);
                lineH.draw(canvas);
                lineH.setBounds(getWidth() - 100, (int) bitmapRect.centerY() - 5, getWidth(), (int) bitmapRect.centerY() + 5);
                lineH.draw(canvas);
            }

            // The dashed cross is centred on the view, not the photo, and each arm is a quarter of
            // the view size. Example: on a 1080 x 1920 view one arm runs from (540, 960) to (540,
            // 480).
            if (currentRotation % 90 == 0) {
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, getHeight() / 4f, linePaint);
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, getHeight() * 3 / 4f, linePaint);
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, getHeight() / 2f, linePaint);
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, getWidth() * 3 / 4f, getHeight() / 2f, linePaint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The fit matrices depend on the view size, so both are recomputed. setOriginalMatrix
        // reapplies transformationMatrix, so gesture edits survive a resize.
        setFrameMatrix();
        setOriginalMatrix();
    }

    /**
     * Stores the photo's current axis-aligned bounds on screen; its centre is the pivot for
     * setRotate and setScale and the anchor for the centre guides. After a rotation this is the
     * bounding box, whose centre is still the photo's centre.
     */
    public void setBitmapRect() {
        if (originalBitmap == null) {
            return;
        }

        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        matrixTemp.mapRect(bitmapRect);
    }

    /**
     * Clears all gesture state before refitting, so the previous photo's offset, scale or rotation
     * is not carried over. Either bitmap may be null, and that layer is then not drawn.
     */
    public void setBitmaps(Bitmap originalBitmap, Bitmap frameBitmap) {
        this.originalBitmap = originalBitmap;
        this.frameBitmap = frameBitmap;

        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1f;
        currentRotation = 0f;
        transformationMatrix.reset();

        setFrameMatrix();
        setOriginalMatrix();
        invalidate();
    }

    /**
     * Fits the frame entirely inside the view and centres it on the other axis. Example: a 1000 x
     * 2000 frame (aspect 0.5) in a 1080 x 1920 view (aspect 0.5625) takes the else branch with
     * scale 0.96. That gives a drawn width of 960 and an x offset of (1080 - 960) / 2 = 60.
     */
    public void setFrameMatrix() {
        if (frameBitmap == null) {
            return;
        }

        int bitmapWidth = frameBitmap.getWidth();
        int bitmapHeight = frameBitmap.getHeight();
        float imageAspect = bitmapWidth / (float) bitmapHeight;
        float viewAspect = viewWidth / (float) viewHeight;

        float scale;
        float translation;
        frameMatrix.reset();
        if (imageAspect >= viewAspect) {// 如果图片的宽高比大于View的宽高比，那么适应View的宽为准。
            // scale以适应View宽
            scale = viewWidth / (float) bitmapWidth;
            // 计算竖直方向居中以适应View高的Y偏移
            translation = (viewHeight - (viewWidth / imageAspect)) / 2.0f;
            // postScale
            frameMatrix.postScale(scale, scale);
            // postTranslate
            frameMatrix.postTranslate(0, translation);
        } else {// 如果图片的宽高比小于View的宽高比，那么适应View的高为准。
            // scale以适应View高
            scale = viewHeight / (float) bitmapHeight;
            // 计算水平方向居中以适应View宽的X偏移
            translation = (viewWidth - (viewHeight * imageAspect)) / 2.0f;
            // postScale
            frameMatrix.postScale(scale, scale);
            // postTranslate
            frameMatrix.postTranslate(translation, 0);
        }
    }

    /**
     * Unlike the frame, the photo is scaled to cover the whole view, overflowing on one axis and
     * centred there. Example: a 4000 x 3000 photo (aspect 1.333) in a 1080 x 1920 view takes the
     * first branch with scale 0.64. That gives a drawn width of 2560 and an x offset of (1080 -
     * 2560) / 2 = -740.
     */
    public void setOriginalMatrix() {
        if (originalBitmap == null) {
            return;
        }

        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();
        float imageAspect = bitmapWidth / (float) bitmapHeight;
        float viewAspect = viewWidth / (float) viewHeight;

        float scale;
        float translation;
        originalMatrix.reset();
        if (imageAspect >= viewAspect) {// 如果图片的宽高比大于View的宽高比，那么适应View的高为准。
            // scale以适应View高
            scale = viewHeight / (float) bitmapHeight;
            // 计算水平方向居中以适应View宽的X偏移
            translation = (viewWidth - (viewHeight * imageAspect)) / 2.0f;
            // postScale
            originalMatrix.postScale(scale, scale);
            // postTranslate
            originalMatrix.postTranslate(translation, 0);
        } else {// 如果图片的宽高比小于View的宽高比，那么适应View的宽为准。
            // scale以适应View宽
            scale = viewWidth / (float) bitmapWidth;
            // 计算竖直方向居中以适应View高的Y偏移
            translation = (viewHeight - (viewWidth / imageAspect)) / 2.0f;
            // postScale
            originalMatrix.postScale(scale, scale);
            // postTranslate
            originalMatrix.postTranslate(0, translation);
        }

        // Gesture edits are applied after the fit, in view coordinates, which is why the gesture
        // hooks pivot on screen positions taken from bitmapRect.
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);

        setBitmapRect();
        invalidate();
    }

    @Override
    protected void setRotate(float focusX, float focusY) {
        // Snaps onto the next multiple of 90 degrees when within 5 degrees of it in the direction
        // of travel; Java's % keeps the dividend's sign, so both signs of currentRotation are
        // handled. Example: at 87 with dRotation 1, 87 % 90 = 87 > 85, so dRotation becomes 3 and
        // the photo lands on 90. At -3 with dRotation 1, dRotation becomes 3 and it lands on 0.
        if (dRotation > 0) {
            if (currentRotation < 0 && 0 < abs(currentRotation % 90) && abs(currentRotation % 90) < 5) {
                dRotation = abs(currentRotation % 90);
            }

            if (currentRotation > 0 && 85 < abs(currentRotation % 90)) {
                dRotation = 90 - abs(currentRotation % 90);
            }
        } else if (dRotation < 0) {
            if (currentRotation > 0 && 0 < abs(currentRotation % 90) && abs(currentRotation % 90) < 5) {
                dRotation = -abs(currentRotation % 90);
            }

            if (currentRotation < 0 && 85 < abs(currentRotation % 90)) {
                dRotation = abs(currentRotation % 90) - 90;
            }
        }

        // On a multiple of 90, small twists are swallowed: deltas add up in rotationTemp and are
        // discarded until the total reaches 10 degrees, and then the current delta is applied. Off
        // a multiple the total is cleared, so it starts from zero at the next snap.
        if (currentRotation % 90 == 0) {
            rotationTemp += dRotation;
            if (abs(rotationTemp) < 10) {
                dRotation = 0;
            }
        } else {
            rotationTemp = 0;
        }

        currentRotation += dRotation;
        // Keeps the angle within (-360, 360), signed like the accumulated rotation, which the
        // signed checks above rely on.
        currentRotation = currentRotation % 360;

        // Rotates about the centre of the current bitmapRect, so the photo turns in place wherever
        // it has been dragged.
        transformationMatrix.postRotate(dRotation, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);

        setBitmapRect();
    }

    @Override
    protected void setScale(float focusX, float focusY) {
        // Clamps the factor so currentScale stops exactly at MAX_SCALE. Example: at 8 with dScale
        // 1.5 the result would be 12, so dScale becomes 1.25.
        if (currentScale * dScale > MAX_SCALE) {
            dScale = MAX_SCALE / currentScale;
        }

        currentScale *= dScale;

        transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);

        setBitmapRect();
    }

    @Override
    protected void setTranslation() {
        // Same snapping as setRotate with a 20 px window, per axis: when moving toward the centre
        // from within 20 px, the delta is set to land exactly on 0. Example: an offset of -12 with
        // dTranslationX 5 becomes a delta of 12, so the offset is 0.
        if (dTranslationX > 0) {
            if (currentTranslation[0] < 0 && currentTranslation[0] > -20) {
                dTranslationX = 0 - currentTranslation[0];
            }
        } else if (dTranslationX < 0) {
            if (currentTranslation[0] > 0 && currentTranslation[0] < 20) {
                dTranslationX = 0 - currentTranslation[0];
            }
        }

        if (dTranslationY > 0) {
            if (currentTranslation[1] < 0 && currentTranslation[1] > -20) {
                dTranslationY = 0 - currentTranslation[1];
            }
        } else if (dTranslationY < 0) {
            if (currentTranslation[1] > 0 && currentTranslation[1] < 20) {
                dTranslationY = 0 - currentTranslation[1];
            }
        }

        // At the centre, movement is held until the accumulated drag reaches 40 px, which keeps
        // the offset at 0 and the guides visible through small jitters.
        if (currentTranslation[0] == 0) {
            translationTempX += dTranslationX;
            if (abs(translationTempX) < 40) {
                dTranslationX = 0;
            }
        } else {
            translationTempX = 0;
        }

        if (currentTranslation[1] == 0) {
            translationTempY += dTranslationY;
            if (abs(translationTempY) < 40) {
                dTranslationY = 0;
            }
        } else {
            translationTempY = 0;
        }

        // currentTranslation is measured from the fitted position in view pixels; it drives the
        // guides in onDraw and is reset by doubleTap and setBitmaps.
        currentTranslation[0] += dTranslationX;
        currentTranslation[1] += dTranslationY;

        transformationMatrix.postTranslate(dTranslationX, dTranslationY);
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);

        setBitmapRect();
    }
}
