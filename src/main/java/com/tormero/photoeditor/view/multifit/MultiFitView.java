/*
 * Draws a square preview made of a background, an optional shadow, the photo fitted inside the
 * square, an optional border and an optional frame overlay. onSizeChanged fixes viewSize, rebuilds
 * the base fit matrices and calls refreshView. refreshView copies scale, background, border,
 * shadow and frame settings from the MultiFitConfigure into fields and paints, then recomputes the
 * rectangles and invalidates. A configure must be set and refreshView called before any of the
 * configured layers appear. Until then only a bitmap set by setBgBitmap and the photo are drawn.
 */
package com.tormero.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;

public class MultiFitView extends View {
    private Paint paint;

    private Bitmap originalBitmap;
    private Bitmap bgBitmap;
    private Paint borderPaint;
    private Paint shadowPaint;
    private FrameBean.Frame frame;
    /**
     * Fits the photo to viewSize along its longer side and centers it, before the user's scale is
     * applied.
     */
    private Matrix originalMatrix = new Matrix();

    /**
     * originalMatrix plus the configured scale about the view center; it is used to draw the photo
     * and to map both rectangles.
     */
    private Matrix matrixTemp = new Matrix();
    /**
     * The photo's on-screen bounds; the shadow is drawn into this rectangle.
     */
    private RectF displayRect = new RectF();
    private RectF borderRect = new RectF();
    /**
     * Center-crop mapping for bgBitmap, so the background covers the whole square.
     */
    private Matrix bgMatrix = new Matrix();

    /**
     * The shorter view side, which equals both sides once onMeasure has forced a square.
     */
    private int viewSize;

    /**
     * An Integer color, a Drawable, a Shader or a Bitmap; any other type draws no background.
     */
    private Object bgObject;
    private int borderColor = 0xFF000000;
    /**
     * Border thickness as a percentage; borderWidth holds the derived pixel value.
     */
    private int borderWidthRatio = 0;
    private int borderWidth = 0;
    private int shadowColor = 0xFF000000;
    private int shadowSize = 50;
    private int shadowOpacity = 50;
    private GradientDrawable colorFrameDrawable;
    private MultiFitConfigure multiFitConfigure;

    public MultiFitView(Context context) {
        this(context, null);
    }

    public MultiFitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiFitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // BlurMaskFilter on shadowPaint is not rendered by hardware-accelerated canvases, so this
        // view draws in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(0);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Opacity is a percentage turned into alpha, e.g. 50 gives (int)(255 * 0.5) = 127.
        shadowPaint.setColor(ColorUtils.setAlphaComponent(shadowColor, (int)(255 * (shadowOpacity / 100f))));
        // SOLID keeps the rectangle opaque and adds the blur only outside its edges.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.SOLID));

        colorFrameDrawable = new GradientDrawable();
        colorFrameDrawable.setShape(GradientDrawable.RECTANGLE);
    }

    private void drawBackground(Canvas canvas) {
        // Without a configure nothing is painted here, even if bgObject holds a value.
        if (multiFitConfigure != null && bgObject != null) {
            if (bgObject instanceof Integer) {
                canvas.drawColor((Integer) bgObject);
            } else if (bgObject instanceof Drawable) {
                ((Drawable) bgObject).setBounds(0, 0, getWidth(), getHeight());
                ((Drawable) bgObject).draw(canvas);
            } else if (bgObject instanceof Shader) {
                // The shared paint keeps this shader afterwards; the Bitmap branch clears it
                // before drawing.
                paint.setShader((Shader) bgObject);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            } else if (bgObject instanceof Bitmap) {
                paint.setShader(null);
                // Bitmap backgrounds use the configure's own matrix, not bgMatrix.
                canvas.drawBitmap((Bitmap) bgObject, multiFitConfigure.getBgMatrix(), paint);
            }
        }
    }

    private void setDisplayRect() {
        if (originalBitmap == null) {
            return;
        }
        // Both rectangles start as the bitmap bounds mapped through the current matrixTemp, so
        // matrixTemp must be up to date first.
        displayRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        borderRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        matrixTemp.mapRect(displayRect);
        matrixTemp.mapRect(borderRect);
        // A stroke is centered on the rectangle edge, so insetting by half the width keeps it
        // fully inside the photo, e.g. width 10 insets by 5 and covers the outer 10 px.
        borderRect.inset(borderWidth / 2f, borderWidth / 2f);
    }

    private void setOriginalMatrix() {
        if (originalBitmap == null) {
            return;
        }
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        float srcRatio = w * 1f / h;
        originalMatrix.reset();
        // Wide or square photos fit the width and are centered vertically, e.g. 2000x1000 in a
        // 1000 view gives scale 0.5, a height of 500 and a y offset of (1000 - 500) / 2 = 250.
        if (srcRatio >= 1) {
            float scale = viewSize * 1f / w;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(0, (viewSize - viewSize / srcRatio) / 2f);
        } else {
            float scale = viewSize * 1f / h;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate((viewSize - viewSize * srcRatio) / 2f, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (originalBitmap == null) {
            return;
        }
        // A bitmap set by setBgBitmap takes precedence over the configured background.
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, bgMatrix,null);
        } else {
            drawBackground(canvas);
        }

        // The shadow is skipped when either its size or its opacity is zero.
        if (shadowSize != 0 && shadowOpacity != 0) {
            canvas.drawRect(displayRect, shadowPaint);
        }

        if (originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, matrixTemp, null);
        }

        // The border is drawn after the photo, so it covers the photo's outer edge.
        if (borderWidthRatio != 0) {
            canvas.drawRect(borderRect, borderPaint);
        }

        if (frame != null) {
            if (frame.getColor() != 0) {
                // A nonzero frame color draws a plain 24dp stroke around the whole view instead of
                // loading a frame drawable.
                colorFrameDrawable.setStroke(DensityUtils.dp2px(getContext(), 24), frame.getColor());
                colorFrameDrawable.setBounds(0, 0, getWidth(), getHeight());
                colorFrameDrawable.draw(canvas);
            } else {
                Drawable frameDrawable = FrameHelper.loadFrameDrawable(getContext(), frame);
                if (frameDrawable == null) {
                    return;
                }
                int[] frameSize = FrameHelper.getFrameSize(getContext(), frame);

                // Fit the frame's native size to the view along the limiting side
                float viewRatio = 1f * getWidth() / getHeight();
                float scale;
                // Example: a 1000x1000 view (ratio 1) and an 800x600 frame (ratio 1.33) take the
                // else branch, so scale = 800 / 1000 = 0.8.
                if (viewRatio > frameSize[0] * 1f / frameSize[1]) {
                    scale = 1f * frameSize[1] / getHeight();
                } else {
                    scale = 1f * frameSize[0] / getWidth();
                }

                // Bounds are the view size in frame units, rounded (800x800 in the example), so
                // the drawable is laid out at its native resolution.
                frameDrawable.setBounds(0, 0, (int)(getWidth() * scale + 0.5f), (int)(getHeight() * scale + 0.5f));
                canvas.save();
                // Scaling by 1 / scale (1.25 in the example) stretches those bounds back to
                // exactly the view size; save and restore keep this scale from reaching later
                // drawing.
                canvas.scale(1 / scale, 1 / scale);
                frameDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller measured side, which the fit and crop math relies on.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize = Math.min(w, h);
        // Both base matrices depend on viewSize, so they are rebuilt before refreshView derives
        // matrixTemp from them.
        setOriginalMatrix();
        setBgBitmapMatrix();
        refreshView();
    }

    public void refreshView() {
        if (this.multiFitConfigure != null) {
            matrixTemp.set(originalMatrix);
            // Scaling about the view center keeps a zoomed photo centered, e.g. 0.8 shrinks it
            // toward the middle.
            matrixTemp.postScale(multiFitConfigure.getScale(), multiFitConfigure.getScale(), viewSize / 2f, viewSize / 2f);
            bgObject = multiFitConfigure.getBgObject();

            borderColor = multiFitConfigure.getBorderColor();
            borderWidthRatio = multiFitConfigure.getBorderWidthRatio();
            // At 100 the border is one twentieth of the view, e.g. viewSize 1000 gives 50 px, and
            // 50 gives 25 px.
            borderWidth = (int)(viewSize / 20f * borderWidthRatio / 100f);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);

            shadowColor = multiFitConfigure.getShadowColor();
            shadowSize = multiFitConfigure.getShadowSize();
            shadowOpacity = multiFitConfigure.getShadowOpacity();
            shadowPaint.setColor(ColorUtils.setAlphaComponent(shadowColor, (int)(255 * (shadowOpacity / 100f))));
            // A zero size removes the mask filter instead of creating a blur of radius 0.
            shadowPaint.setMaskFilter(shadowSize == 0 ? null : new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.SOLID));

            frame = multiFitConfigure.getFrame();

            // This runs last because it needs the new matrixTemp and borderWidth.
            setDisplayRect();
        }
        // Redraws even when no configure is set.
        invalidate();
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
        // This does not invalidate, so the new background shows on the next redraw.
        setBgBitmapMatrix();
    }

    public void setBgBitmapMatrix() {
        if (bgBitmap == null) {
            return;
        }
        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();
        float srcRatio = w * 1f / h;
        bgMatrix.reset();
        // Wide backgrounds fit the height and overflow sideways, e.g. 2000x1000 in a 1000 view
        // gives scale 1 and an x offset of (1000 - 2000) / 2 = -500.
        if (srcRatio >= 1) {
            float scale = viewSize * 1f / h;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate((viewSize - viewSize * srcRatio) / 2f, 0);
        } else {
            float scale = viewSize * 1f / w;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, (viewSize - viewSize / srcRatio) / 2f);
        }
    }

    /**
     * Only originalMatrix is rebuilt here; matrixTemp and the on-screen photo update when
     * refreshView runs.
     */
    public void setImageBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        setOriginalMatrix();
        setDisplayRect();
    }

    public void setMultiFitConfigure(MultiFitConfigure multiFitConfigure) {
        // The reference is only stored; refreshView reads from it.
        this.multiFitConfigure = multiFitConfigure;
    }
}
