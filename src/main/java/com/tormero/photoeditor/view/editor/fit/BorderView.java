/*
 * Shows a photo inside a frame. The photo is drawn with its own fit matrix plus an accumulated
 * user transform, then cut by a mask using DST_IN, and the frame overlay is drawn on top. The
 * frame is fitted to lie wholly inside the view, while the photo is fitted to cover the view.
 * transformationMatrix collects gesture and flip changes, and matrixTemp is rebuilt as the photo
 * fit followed by that transform after every change. bitmapRect holds the photo's resulting
 * bounds; it is the pivot for rotation, scaling and flips and positions the guide lines.
 * createBitmap re-renders the view at the frame's pixel size.
 */
package com.tormero.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.view.editor.GestureView;

public class BorderView extends GestureView {
    private Bitmap maskBitmap;
    private Bitmap frameBitmap;
    private Bitmap originalBitmap;
    private Paint linePaint;
    private Paint paint;
    private PorterDuffXfermode porterDuffXfermode;
    private PaintFlagsDrawFilter mDrawFilter;
    /**
     * Fits the photo to the view and is rebuilt on each size or bitmap change; gestures never
     * write to it.
     */
    private Matrix originalMatrix = new Matrix();
    /**
     * Gesture and flip changes in view coordinates, applied after originalMatrix; reset to
     * identity by setBitmaps and doubleTap.
     */
    private Matrix transformationMatrix = new Matrix();
    /**
     * The matrix actually used to draw the photo: always originalMatrix followed by
     * transformationMatrix.
     */
    private Matrix matrixTemp = new Matrix();
    private Drawable lineV;
    private Drawable lineH;
    private Matrix frameMatrix = new Matrix();
    /**
     * View-space bounds of the transformed photo. Under rotation this is the bounding box, whose
     * centre is still the photo's centre, so it stays a valid pivot.
     */
    private RectF bitmapRect = new RectF();
    private int viewHeight;
    private int viewWidth;
    /**
     * Movement or rotation gathered while held at a snap point; see setTranslation and setRotate.
     */
    private float translationTempX;
    private float translationTempY;
    private float rotationTemp;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Renders this view into its own bitmap, so the DST_IN pass works only on pixels this view
        // has already drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xffffffff);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.0f));
        // Dash pattern of 10 px drawn, then 5 px skipped.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        lineV = ContextCompat.getDrawable(context, AppResources.DrawableRes.line_vertical);
        lineH = ContextCompat.getDrawable(context, AppResources.DrawableRes.line_horizontal);
        // DST_IN keeps what is already drawn only where the mask is opaque, scaled by the mask's
        // alpha.
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        if (originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, matrixTemp, paint);
        }
        // The order matters: the mask clips only the photo drawn before it, and the frame is drawn
        // after it so the frame is not clipped. The xfermode is cleared afterwards, or the frame
        // would also be composited as a mask.
        if (maskBitmap != null) {
            paint.setXfermode(porterDuffXfermode);
            canvas.drawBitmap(maskBitmap, frameMatrix, paint);
            paint.setXfermode(null);
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, frameMatrix, paint);
        }
        // Guides are drawn only while touched. Short 10 px wide, 100 px long markers appear at the
        // view edges when the photo sits exactly at a centred axis, and a dashed cross appears
        // when the rotation is an exact multiple of 90.
        if (touch) {
            if (currentTranslation[0] == 0) {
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
            if (currentRotation % 90 == 0) {
                // Each arm is a quarter of the bounding box's height or width, so arms lengthen as
                // rotation widens the box.
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(), bitmapRect.centerY() - bitmapRect.height() / 4, linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(), bitmapRect.centerY() + bitmapRect.height() / 4, linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX() - bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX() + bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        setFrameMatrix();
        setOriginalMatrix();
    }


    /**
     * Requires frameBitmap to be non-null. Inverting frameMatrix maps the frame's view rectangle
     * back to frame pixels. For example, a 2000×2000 frame shown at scale 0.54 is drawn back at
     * 1/0.54, about 1.85×, filling a 2000×2000 bitmap.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix inverse = new Matrix();
        frameMatrix.invert(inverse);
        canvas.concat(inverse);
        draw(canvas);
        return bitmap;
    }


    public void setBitmapRect() {
        if (originalBitmap == null) {
            return;
        }
        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        // mapRect stores the axis-aligned bounds of the transformed rectangle.
        matrixTemp.mapRect(bitmapRect);
    }


    public void setBitmaps(Bitmap originalBitmap, Bitmap frameBitmap, Bitmap maskBitmap) {
        this.originalBitmap = originalBitmap;
        this.frameBitmap = frameBitmap;
        this.maskBitmap = maskBitmap;
        // Clears every gesture state, so a new photo starts fitted, centred and unrotated.
        transformationMatrix.reset();
        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1.0f;
        currentRotation = 0.0f;
        translationTempX = 0;
        translationTempY = 0;
        rotationTemp = 0;
        setFrameMatrix();
        setOriginalMatrix();
        invalidate();
    }


    public void setFrameMatrix() {
        if (frameBitmap == null) {
            return;
        }
        int frameW = frameBitmap.getWidth();
        int frameH = frameBitmap.getHeight();
        // Fits the frame inside the view. For example, a 1000×500 frame (ratio 2.0) in a 1080×1920
        // view (0.5625) is wider, so scale = 1.08 and it is centred vertically with translationY =
        // (1920 − 540) / 2 = 690.
        float frameWH = (float) frameW / frameH;
        float viewWH = (float) viewWidth / viewHeight;
        frameMatrix.reset();
        if (frameWH >= viewWH) {
            float scale = (float) viewWidth / frameW;
            float translationY = (viewHeight - viewWidth / frameWH) / 2;
            frameMatrix.postScale(scale, scale);
            frameMatrix.postTranslate(0, translationY);
        } else {
            float scale = (float) viewHeight / frameH;
            float translationX = (viewWidth - viewHeight * frameWH) / 2;
            frameMatrix.postScale(scale, scale);
            frameMatrix.postTranslate(translationX, 0);
        }
    }

    public void setOriginalMatrix() {
        if (originalBitmap == null) {
            return;
        }
        int originalW = originalBitmap.getWidth();
        int originalH = originalBitmap.getHeight();
        // Uses the opposite test to the frame, so the photo covers the view. For example, a
        // 4000×3000 photo (1.333) in a 1080×1920 view gets scale 1920/3000 = 0.64, making it 2560
        // wide, and translationX = (1080 − 2560) / 2 = −740 centres the overflow.
        float originalWH = (float) originalW / originalH;
        float viewWH = (float) viewWidth / viewHeight;
        originalMatrix.reset();
        if (originalWH >= viewWH) {
            float scale = (float) viewHeight / originalH;
            float translationX = (viewWidth - viewHeight * originalWH) / 2;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(translationX, 0);
        } else {
            float scale = (float) viewWidth / originalW;
            float translationY = (viewHeight - viewWidth / originalWH) / 2;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(0, translationY);
        }
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        invalidate();
    }


    @Override
    protected void setRotate(float focusX, float focusY) {
        // Snap to the nearest multiple of 90 degrees and hold there until enough rotation accumulates
        if (dRotation > 0) {
            if (currentRotation < 0 && 0 < Math.abs(currentRotation % 90) && Math.abs(currentRotation % 90) < 5) {
                dRotation = Math.abs(currentRotation % 90);
            }
            if (currentRotation > 0 && 85 < Math.abs(currentRotation % 90)) {
                dRotation = 90 - Math.abs(currentRotation % 90);
            }
        } else if (dRotation < 0) {
            if (currentRotation > 0 && 0 < Math.abs(currentRotation % 90) && Math.abs(currentRotation % 90) < 5) {
                dRotation = -Math.abs(currentRotation % 90);
            }
            if (currentRotation < 0 && 85 < Math.abs(currentRotation % 90)) {
                dRotation = Math.abs(currentRotation % 90) - 90;
            }
        }
        // At an exact multiple of 90, deltas are summed but withheld until their total reaches
        // 10°; then only that call's delta is applied. For example, deltas of 4, 4, 4 give totals
        // 4, 8 and 12, and only the third call turns by 4.
        if (currentRotation % 90 == 0) {
            rotationTemp += dRotation;
            if (Math.abs(rotationTemp) < 10) {
                dRotation = 0;
            }
        } else {
            rotationTemp = 0;
        }
        currentRotation += dRotation;
        // Keeps the angle within (−360, 360) while keeping its sign.
        currentRotation = currentRotation % 360;
        transformationMatrix.postRotate(dRotation, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void setScale(float focusX, float focusY) {
        // currentScale is the product of all applied factors, about the photo's current centre.
        currentScale *= dScale;
        transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void setTranslation() {
        // Snap to the centred position and hold there until enough movement accumulates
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
        // At offset 0 the movement is held until its running total reaches 40 px; then only that
        // call's delta is applied. For example, deltas of 15, 15, 15 give totals 15, 30 and 45,
        // and only the third call moves by 15.
        if (currentTranslation[0] == 0) {
            translationTempX += dTranslationX;
            if (Math.abs(translationTempX) < 40) {
                dTranslationX = 0;
            }
        } else {
            translationTempX = 0;
        }
        if (currentTranslation[1] == 0) {
            translationTempY += dTranslationY;
            if (Math.abs(translationTempY) < 40) {
                dTranslationY = 0;
            }
        } else {
            translationTempY = 0;
        }
        // Offsets are sums of applied deltas in view pixels, regardless of rotation or scale.
        currentTranslation[0] += dTranslationX;
        currentTranslation[1] += dTranslationY;
        transformationMatrix.postTranslate(dTranslationX, dTranslationY);
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void doubleTap() {
        // Returns the photo to its fitted pose. With an identity transform, matrixTemp equals
        // originalMatrix.
        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1.0f;
        currentRotation = 0.0f;
        transformationMatrix.reset();
        matrixTemp.set(originalMatrix);
        setBitmapRect();
        invalidate();
    }

    public void verticalFlip() {
        // Mirrors about the photo's centre, so bitmapRect keeps its size and position;
        // currentRotation is not changed.
        transformationMatrix.postScale(1, -1, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        invalidate();
    }


    public void horizontalFlip() {
        // Horizontal mirror about the same centre, with the same effects as verticalFlip.
        transformationMatrix.postScale(-1, 1, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        invalidate();
    }


}
