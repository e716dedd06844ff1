/*
 * Shows an editable photo over a chosen background and lets the user move, rotate and scale it by
 * overriding the doubleTap, setTranslation, setRotate and setScale hooks of GestureView. Each step
 * adds to transformationMatrix, and the drawing matrix matrixTemp is rebuilt as originalMatrix
 * (the fit or fill placement) followed by transformationMatrix. bitmapRect is then refreshed so
 * the next rotation or scale pivots about the image's current centre. onDraw paints the
 * background, a blurred shadow, an optional border, snap guides while touching and, in picker
 * mode, a loupe whose colour is read from a snapshot of the image.
 */
package com.tormero.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.ImageBgListener;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.view.editor.GestureView;

public class FitView extends GestureView implements ImageBgListener {

    /**
     * Values of borderType; only BORDER_COLOR makes onDraw paint a border, and BORDER_STYLE stops
     * doubleTap toggling the fit and stops the 0.9 inset in setOriginalMatrix.
     */
    public static final int BORDER_NULL = 0;
    public static final int BORDER_COLOR = 1;
    public static final int BORDER_STYLE = 2;
    /**
     * Bounds for the cumulative currentScale; both setScale overloads clamp the step factor so
     * that currentScale stays within 0.1 to 10.
     */
    private static final float MAX_SCALE = 10.0F;
    private static final float MIN_SCALE = 0.1F;
    /**
     * 背景
     */
    private Object bgObject;
    //是否是拾色器颜色
    private boolean isPickerColor;
    //渐变色实体类
    private GradientColorEntity gradientColorEntity;
    //shader图片
    private int shaderDrawableId;
    //图片路径
    private String imagePath;
    /**
     * Snapshot of the placed image only, taken when the picker is enabled; pixels outside the
     * image stay transparent.
     */
    private Bitmap colorPickerBitmap;
    //背景图片的矩阵
    private Matrix bgMatrix;
    //原始图片
    private Bitmap originalBitmap;
    /**
     * Alpha-only copy of originalBitmap, painted with shadowPaint's colour and blur under the
     * image.
     */
    private Bitmap shadowBitmap;
    /**
     * Fit placement that shows the whole image inside the view, and fill placement that covers the
     * view along its other side; both are built by setOriginalMatrix.
     */
    private Matrix defaultMinMatrix = new Matrix();
    private Matrix defaultMaxMatrix = new Matrix();
    /**
     * originalMatrix holds the current base placement, and transformationMatrix accumulates the
     * user's moves, rotations and scales on top of it.
     */
    private Matrix originalMatrix = new Matrix();
    private Matrix transformationMatrix = new Matrix();
    /**
     * 拖动view时的矩阵
     */
    private Matrix matrixTemp = new Matrix();
    private PaintFlagsDrawFilter mDrawFilter;
    private Paint paint;
    private Paint shadowPaint;
    private Paint linePaint;
    private Drawable lineV, lineH;
    /**
     * 图片在view中的区域
     */
    private RectF bitmapRect = new RectF();
    /**
     * viewWidth viewHeight为view自身宽高,不是bg
     */
    private int viewWidth, viewHeight;

    // border
    private int borderType = BORDER_NULL;
    private int borderColor = Color.WHITE;
    /**
     * Progress is turned into a stroke width as progress * 50 / 100 in integer maths, so the
     * default 50 gives 25 px and 3 gives 1 px.
     */
    private final int borderMaxWidth = 50;
    private int borderWidthProgress = borderMaxWidth;
    private GradientDrawable borderDrawable;
    private boolean isPickerBorderColor = false;//边框是否使用拾色器颜色
    private boolean isPaletteBorderColor = false;//边框是否使用调色板颜色

    //拾色器
    private Paint colorPickerPaint;
    private boolean colorPickerEnabled = false;
    /**
     * The loupe centre in view pixels, and the last touch point, used to move the loupe by
     * relative drag.
     */
    private Point currentPoint, lastPoint;
    /**
     * radius is the loupe's outer radius; line is how far each crosshair tick reaches from the
     * centre.
     */
    private int radius, line, pickerColor;
    private boolean lightColor;

    //阴影
    private int shadowColor = Color.BLACK;
    /**
     * Blur radius in pixels and opacity in percent; a zero in either skips the shadow in onDraw.
     */
    private int shadowSize = 50;
    private int shadowOpacity = 50;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Applied to every canvas this view draws on, so scaled bitmaps are smoothed and edges
        // antialiased.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bgMatrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Opacity is a percentage mapped to alpha, so the default 50 gives (int) 127.5 = 127.
        shadowPaint.setColor(ColorUtils.setAlphaComponent(shadowColor, (int) (255 * ((float) shadowOpacity / 100))));
        // SOLID blur keeps the shape opaque inside and adds a soft halo outside it.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.SOLID));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(context, AppResources.color.fit_guide_line));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        // Dashes of 10 px separated by gaps of 5 px for the centre cross drawn while touching.
        PathEffect effects = new DashPathEffect(new float[]{10, 5}, 0);
        linePaint.setPathEffect(effects);
        lineV = ContextCompat.getDrawable(context, AppResources.drawable.fit_line_vertical);
        lineH = ContextCompat.getDrawable(context, AppResources.drawable.fit_line_horizontal);

        borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setColor(Color.TRANSPARENT);
        // Same stroke formula as the border setters, so the default progress of 50 gives a 25 px
        // white stroke.
        borderDrawable.setStroke(borderWidthProgress * 50 / 100, borderColor);

        radius = DensityUtils.dp2px(context, 40);
        line = DensityUtils.dp2px(context, 6);
        colorPickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPickerPaint.setStyle(Paint.Style.STROKE);
        currentPoint = new Point();
        lastPoint = new Point();
    }

    /**
     * In picker mode every touch goes to the loupe and none reach the gesture handling of the base
     * class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Outside picker mode touches pass through unchanged to the gesture handling.
        if (!colorPickerEnabled) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            // DOWN records the touch point and falls through to MOVE, whose delta is then zero, so
            // the loupe does not jump to the finger.
            case MotionEvent.ACTION_DOWN:
                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();
            case MotionEvent.ACTION_MOVE:
                // The loupe moves by the finger's delta rather than to its position; for example,
                // a drag from (100,100) to (130,90) shifts it by (30,-10).
                currentPoint.x = currentPoint.x + ((int) event.getX() - lastPoint.x);
                currentPoint.y = currentPoint.y + ((int) event.getY() - lastPoint.y);
                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();
                checkPoint();
                // The colour is read after clamping, so getPixel is given a coordinate inside the
                // view size.
                getColorByPoint();
                if (onColorPickerChangeListener != null) {
                    onColorPickerChangeListener.onColorPicker(pickerColor);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger leaves picker mode, and the fall through to default redraws
                // without the loupe.
                colorPickerEnabled = false;
            default:
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Clamps the loupe centre to 0..viewWidth-1 and 0..viewHeight-1, the valid pixel range of a
     * bitmap with the view's size.
     */
    private void checkPoint() {
        if (currentPoint.x < 0) {
            currentPoint.x = 0;
        }
        if (currentPoint.x > viewWidth - 1) {
            currentPoint.x = viewWidth - 1;
        }
        if (currentPoint.y < 0) {
            currentPoint.y = 0;
        }
        if (currentPoint.y > viewHeight - 1) {
            currentPoint.y = viewHeight - 1;
        }
    }

    /**
     * Reads the pixel under the loupe from the snapshot, then sets lightColor when its luminance
     * is at least 0.5, so the loupe outline can contrast with it.
     */
    private void getColorByPoint() {
        int color = 0;
        try {
            color = colorPickerBitmap.getPixel(currentPoint.x, currentPoint.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed read or a fully transparent pixel outside the image gives 0. The last picked colour is then kept.
        if (color != 0) {
            pickerColor = color;
        }
        lightColor = ColorUtils.calculateLuminance(pickerColor) >= 0.5;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A bitmap background is fitted with a crop for the new size.
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(w, h);
        }
        // A radial gradient's radius comes from the view size, so type 1 is rebuilt here, while a
        // linear one depends only on its angle.
        if (gradientColorEntity != null && gradientColorEntity.getType() == 1) {
            bgObject = GradientDrawables
                    .createRadialGradient(gradientColorEntity.getColors(), (float) Math.max(getWidth(), getHeight()));
        }
        if (originalBitmap != null) {
            // A size change resets the user transform and places the image at its fit placement
            // again.
            setOriginalMatrix(w, h, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        drawBackground(canvas);
        if (originalBitmap != null) {
            // The shadow is the alpha mask drawn with the same matrix as the image, so it follows
            // every move, rotation and scale.
            if (shadowSize != 0 && shadowOpacity != 0) {
                canvas.drawBitmap(shadowBitmap, matrixTemp, shadowPaint);
            }
            canvas.drawBitmap(originalBitmap, matrixTemp, paint);
            if (borderType == BORDER_COLOR && borderColor != 0 && borderWidthProgress != 0) {
                canvas.save();
                // The border is drawn in bitmap coordinates, so it rotates and scales with the
                // image and its stroke scales too.
                canvas.concat(matrixTemp);
                borderDrawable.setBounds(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                borderDrawable.draw(canvas);
                canvas.restore();
            }
            if (touch) {
                // When the image sits exactly on the horizontal centre, 10 px wide markers 100 px
                // long are drawn at the top and bottom edges.
                if (currentTranslation[0] == 0) {
                    lineV.setBounds((int) bitmapRect.centerX() - 5, 0, (int) bitmapRect.centerX() + 5, 100);
                    lineV.draw(canvas);
                    lineV.setBounds((int) bitmapRect.centerX() - 5, getHeight() - 100, (int) bitmapRect.centerX() + 5,
                            getHeight());
                    lineV.draw(canvas);
                }
                // When the image sits exactly on the vertical centre, matching markers are drawn
                // at the left and right edges.
                if (currentTranslation[1] == 0) {
                    lineH.setBounds(0, (int) bitmapRect.centerY() - 5, 100, (int) bitmapRect.centerY() + 5);
                    lineH.draw(canvas);
                    lineH.setBounds(getWidth() - 100, (int) bitmapRect.centerY() - 5, getWidth(),
                            (int) bitmapRect.centerY() + 5);
                    lineH.draw(canvas);
                }
                // At a multiple of 90 degrees, a dashed cross reaching a quarter of bitmapRect's
                // width and height from its centre marks the snapped angle.
                if (currentRotation % 90 == 0) {
                    canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(),
                            bitmapRect.centerY() - bitmapRect.height() / 4, linePaint);
                    canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(),
                            bitmapRect.centerY() + bitmapRect.height() / 4, linePaint);
                    canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(),
                            bitmapRect.centerX() - bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
                    canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(),
                            bitmapRect.centerX() + bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
                }
            }
            if (colorPickerEnabled) {
                //拾色器圆形外颜色
                colorPickerPaint.setColor(pickerColor);
                colorPickerPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 10));
                canvas.drawCircle(currentPoint.x, currentPoint.y, radius - DensityUtils.dp2px(getContext(), 5),
                        colorPickerPaint);
                //黑白颜色画线
                colorPickerPaint.setColor(lightColor ? Color.BLACK : Color.WHITE);
                colorPickerPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
                canvas.drawCircle(currentPoint.x, currentPoint.y, radius, colorPickerPaint);
                canvas.drawCircle(currentPoint.x, currentPoint.y, radius - DensityUtils.dp2px(getContext(), 10),
                        colorPickerPaint);
                canvas.drawLine(currentPoint.x, currentPoint.y - DensityUtils.dp2px(getContext(), 2), currentPoint.x,
                        currentPoint.y - line, colorPickerPaint);
                canvas.drawLine(currentPoint.x, currentPoint.y + DensityUtils.dp2px(getContext(), 2), currentPoint.x,
                        currentPoint.y + line, colorPickerPaint);
                canvas.drawLine(currentPoint.x - DensityUtils.dp2px(getContext(), 2), currentPoint.y, currentPoint.x - line,
                        currentPoint.y, colorPickerPaint);
                canvas.drawLine(currentPoint.x + DensityUtils.dp2px(getContext(), 2), currentPoint.y, currentPoint.x + line,
                        currentPoint.y, colorPickerPaint);
            }
        }
    }

    /**
     * Draws bgObject according to its runtime type: an Integer fills with a colour, a Drawable is
     * stretched to the view, a Shader is painted over the full rect, and a Bitmap is drawn with
     * bgMatrix; any other value, including null, draws nothing.
     */
    private void drawBackground(Canvas canvas) {
        if (bgObject instanceof Integer) {
            canvas.drawColor((int) bgObject);
        } else if (bgObject instanceof Drawable) {
            ((Drawable) bgObject).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) bgObject).draw(canvas);
        } else if (bgObject instanceof Shader) {
            paint.setShader((Shader) bgObject);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (bgObject instanceof Bitmap) {
            // The paint is shared with the image drawing, so a shader left from a Shader
            // background is cleared first.
            paint.setShader(null);
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, paint);
        }
    }

    @Override
    protected void doubleTap() {
        if (borderType != BORDER_STYLE) {
            if (transformationMatrix.isIdentity() && originalMatrix.equals(defaultMinMatrix)) {
                originalMatrix.set(defaultMaxMatrix);
            } else {
                originalMatrix.set(defaultMinMatrix);
            }
        }
        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1;
        currentRotation = 0;
        transformationMatrix.reset();
        matrixTemp.set(originalMatrix);
        setBitmapRect();
        invalidate();
        if (onZoomListener != null) {
            onZoomListener.onZoomChanged(currentScale);
        }
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        bgObject = bitmap;
        // Uses the current view size, so a bitmap set before layout is fitted again in
        // onSizeChanged.
        setBackgroundBitmapFitView(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Type 0 builds a linear gradient at the entity's angle, and any other type builds a radial
     * one whose radius is the larger view side; the other background fields are cleared so
     * getBgParams describes a single source.
     */
    public void setGradientBg(GradientColorEntity gradientColor) {
        Object bgGradient;
        if (gradientColor.getType() == 0) {
            bgGradient = GradientDrawables
                    .createLinearGradient(gradientColor.getColors(), gradientColor.getAngle());
        } else {
            bgGradient = GradientDrawables
                    .createRadialGradient(gradientColor.getColors(), (float) Math.max(getWidth(), getHeight()));
        }
        bgObject = bgGradient;
        isPickerColor = false;
        gradientColorEntity = gradientColor;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void setColorBg(int color, boolean colorPicker) {
        bgObject = color;
        isPickerColor = colorPicker;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void setShaderBg(int drawableId) {
        // The resource is decoded at full size and tiled in both directions across the view.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        bgObject = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = drawableId;
        imagePath = null;
        invalidate();
    }

    /**
     * Records only the path and clears the other background markers; bgObject is left as it is and
     * no redraw is requested.
     */
    public void setImagePath(String imagePath) {
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    /**
     * Gives the axis-aligned bounds of the transformed image; rotation and scale pivot about its
     * centre, and the guide drawing uses it too. originalBitmap must be set.
     */
    public void setBitmapRect() {
        bitmapRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        matrixTemp.mapRect(bitmapRect);
    }

    public void setOriginalBitmap(Bitmap bitmap, boolean resetTransform) {
        originalBitmap = bitmap;
        // The alpha mask is taken once here, so the shadow matches the image set last.
        shadowBitmap = bitmap.extractAlpha();
        setOriginalMatrix(viewWidth, viewHeight, resetTransform);
    }

    /**
     * 设置原始图的矩阵
     */
    public void setOriginalMatrix(int w, int h, boolean resetTransform) {
        // ratio1 is the image's aspect ratio and ratio2 the view's; for example, a 2000x1000 image
        // in a 1000x1000 view gives 2 and 1, so the first branch runs.
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float ratio1 = (float) width / height;
        float ratio2 = (float) w / h;
        if (ratio1 >= ratio2) {
            // Fit: scale 1000/2000 = 0.5 with dy = (1000 - 1000/2) * 0.5 = 250 centres the image
            // vertically. Fill: scale 1 with dx = (1000 - 2000) * 0.5 = -500 centres it and crops
            // the sides.
            float scale = (float) w / width;
            float dy = (h - w / ratio1) * 0.5f;
            defaultMinMatrix.setScale(scale, scale);
            defaultMinMatrix.postTranslate(0, dy);
            scale = (float) h / height;
            float dx = (w - h * ratio1) * 0.5f;
            defaultMaxMatrix.setScale(scale, scale);
            defaultMaxMatrix.postTranslate(dx, 0);
        } else {
            // A narrower image than the view fits by height and fills by width, the mirror of the
            // branch above.
            float scale = (float) h / height;
            float dx = (w - h * ratio1) * 0.5f;
            defaultMinMatrix.setScale(scale, scale);
            defaultMinMatrix.postTranslate(dx, 0);
            scale = (float) w / width;
            float dy = (h - w / ratio1) * 0.5f;
            defaultMaxMatrix.setScale(scale, scale);
            defaultMaxMatrix.postTranslate(0, dy);
        }
        // The base placement always starts at fit, whatever doubleTap last chose.
        originalMatrix.set(defaultMinMatrix);
        if (resetTransform) {
            transformationMatrix.reset();
            currentTranslation[0] = 0;
            currentTranslation[1] = 0;
            currentScale = 1;
            currentRotation = 0;
        }

        // When both ratios match to two decimals, fit would cover the view edge to edge, so the
        // image is shrunk to 0.9 and shifted by 5% of each side, leaving an equal margin all
        // round.
        if (FloatMath.roundTo(ratio2, 2) == FloatMath.roundTo(ratio1, 2)) {
            if (resetTransform && borderType != BORDER_STYLE) {
                transformationMatrix.postScale(0.9f, 0.9f);
                transformationMatrix.postTranslate(w * 0.05f, h * 0.05f);
                currentScale = 0.9f;
                currentRotation = 0.0f;
            }
        }
        // The drawing matrix is rebuilt as base placement followed by user transform; without
        // resetTransform an earlier transform is reapplied to the new base.
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        invalidate();
    }

    /**
     * Restores a state from getBgParams, fitting the background again when it is a bitmap.
     */
    public void setBgParams(BgParams params) {
        bgObject = params.getBgObject();
        isPickerColor = params.isPickerColor();
        gradientColorEntity = params.getGradientColorEntity();
        shaderDrawableId = params.getShaderDrawableId();
        imagePath = params.getImagePath();
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void setTranslation() {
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

        // At the centre, movement is held until the drag adds up to 40 px; for example, steps of
        // 15, 15 and 15 give totals of 15, 30 and 45, so the first two are dropped and only the
        // third moves the image, by 15.
        if (currentTranslation[0] == 0) {
            translationTempX += dTranslationX;
            if (Math.abs(translationTempX) < 40) {
                dTranslationX = 0;
            }
        } else {
            // Away from the centre the hold total is reset, so the next arrival at 0 needs a new
            // 40 px drag to leave it.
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
        currentTranslation[0] = currentTranslation[0] + dTranslationX;
        currentTranslation[1] = currentTranslation[1] + dTranslationY;
        transformationMatrix.postTranslate(dTranslationX, dTranslationY);
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    /**
     * Hold totals for the rotation and translation snaps, kept between gesture steps.
     */
    private float rotationTemp;
    private float translationTempX, translationTempY;

    @Override
    protected void setRotate(float px, float py) {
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
        // At a multiple of 90 degrees, rotation is held until the turn adds up to 10 degrees, in
        // the same way as the translation hold.
        if (currentRotation % 90 == 0) {
            rotationTemp += dRotation;
            if (Math.abs(rotationTemp) < 10) {
                dRotation = 0;
            }
        } else {
            rotationTemp = 0;
        }

        // The remainder keeps the angle between -360 and 360, and the sign shows the direction.
        currentRotation = (currentRotation + dRotation) % 360;
        // Pivots about the image's current bounding centre, so the image turns in place.
        transformationMatrix.postRotate(dRotation, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    /**
     * Sets an absolute scale by turning it into a step factor; for example, going from 2 to a
     * requested 20 gives a step of 10, which would pass the maximum, so it becomes 5 and
     * currentScale ends at 10.
     */
    public void setScale(float scale) {
        dScale = scale / currentScale;
        if (currentScale * dScale > MAX_SCALE) {
            dScale = MAX_SCALE / currentScale;
        } else if (currentScale * dScale < MIN_SCALE) {
            dScale = MIN_SCALE / currentScale;
        }
        currentScale *= dScale;
        transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        invalidate();
    }

    @Override
    protected void setScale(float px, float py) {
        if (currentScale * dScale > MAX_SCALE) {
            dScale = MAX_SCALE / currentScale;
        } else if (currentScale * dScale < MIN_SCALE) {
            dScale = MIN_SCALE / currentScale;
        }
        currentScale *= dScale;
        transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(originalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
        if (onZoomListener != null) {
            onZoomListener.onZoomChanged(currentScale);
        }
    }

    public Object getBgObject() {
        return bgObject;
    }

    /**
     * Bundles the five background fields so setBgParams can restore them.
     */
    public BgParams getBgParams() {
        return new BgParams(bgObject, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath);
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public GradientColorEntity getGradientColorEntity() {
        return gradientColorEntity;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Renders the view as it is drawn on screen, including any guides or loupe being shown, into a
     * w by h bitmap; for example, scale 2 with twice the view size gives a double-resolution copy.
     */
    public Bitmap createBitmap(float scale, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    private OnZoomListener onZoomListener;

    /**
     * Called with currentScale after each gesture scale step and after doubleTap.
     */
    public interface OnZoomListener {
        void onZoomChanged(float scale);
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }


    public int getBorderType() {
        return borderType;
    }

    /**
     * Only changes what onDraw and doubleTap check; the placement is not recomputed.
     */
    public void setBorderType(int borderType) {
        this.borderType = borderType;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The border drawable is rebuilt so the stroke uses the new colour with the current width.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setColor(Color.TRANSPARENT);
        borderDrawable.setStroke(borderWidthProgress * 50 / 100, this.borderColor);
        invalidate();
    }

    /**
     * The border drawable is rebuilt with the stroke width worked out from the new progress.
     */
    public void setBorderWidthProgress(int borderWidthProgress) {
        this.borderWidthProgress = borderWidthProgress;
        borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setColor(Color.TRANSPARENT);
        borderDrawable.setStroke(this.borderWidthProgress * 50 / 100, borderColor);
        invalidate();
    }

    public int getBorderWidthProgress() {
        return borderWidthProgress;
    }

    public boolean isPickerBorderColor() {
        return isPickerBorderColor;
    }

    /**
     * Stored and returned only; this view does not read either border colour flag.
     */
    public void setPickerBorderColor(boolean pickerBorderColor) {
        isPickerBorderColor = pickerBorderColor;
    }

    public boolean isPaletteBorderColor() {
        return isPaletteBorderColor;
    }

    public void setPaletteBorderColor(boolean paletteBorderColor) {
        isPaletteBorderColor = paletteBorderColor;
    }

    private OnColorPickerChangeListener onColorPickerChangeListener;

    /**
     * Receives pickerColor once when the picker is enabled and on each drag step after that.
     */
    public interface OnColorPickerChangeListener {
        void onColorPicker(int color);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener onColorPickerChangeListener) {
        this.onColorPickerChangeListener = onColorPickerChangeListener;
    }

    public void setColorPickerEnabled(boolean enabled) {
        colorPickerEnabled = enabled;
        if (enabled) {
            // The snapshot is taken once here, so later changes to the image are not seen until
            // the picker is enabled again.
            colorPickerBitmap = createColorPickerBitmap();
            // The loupe starts at the view centre, and its colour is reported straight away.
            currentPoint.x = viewWidth / 2;
            currentPoint.y = viewHeight / 2;
            getColorByPoint();
            if (onColorPickerChangeListener != null) {
                onColorPickerChangeListener.onColorPicker(pickerColor);
            }
        }
        invalidate();
    }

    private Bitmap createColorPickerBitmap() {
        // Only the image is drawn, with no background or shadow, so picking outside the image
        // reads transparent pixels and the last colour is kept.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(mDrawFilter);
        if (originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, matrixTemp, paint);
        }
        return bitmap;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Alpha comes from the current opacity, so changing the colour keeps the transparency.
        shadowPaint.setColor(ColorUtils.setAlphaComponent(shadowColor, (int) (255 * ((float) shadowOpacity / 100))));
        invalidate();
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
        shadowPaint.setColor(ColorUtils.setAlphaComponent(shadowColor, (int) (255 * ((float) shadowOpacity / 100))));
        invalidate();
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
        // Size 0 removes the blur; onDraw also skips the shadow in that case.
        shadowPaint.setMaskFilter(shadowSize == 0 ? null :
                new BlurMaskFilter(this.shadowSize, BlurMaskFilter.Blur.SOLID));
        invalidate();
    }

    /**
     * 按centerCrop方式计算背景图片的矩阵
     *
     * @param w
     * @param h
     */
    public void setBackgroundBitmapFitView(int w, int h) {
        // Centre-crop: for example, a 400x400 image in a 1000x500 view has a view ratio of 2,
        // above 1, so it scales by 2.5 to 1000x1000 and shifts dy = (500 - 1000) * 0.5 = -250,
        // cropping top and bottom equally.
        Bitmap bitmap = (Bitmap) bgObject;
        bgMatrix.reset();
        if (w / (float) h > bitmap.getWidth() / (float) bitmap.getHeight()) {
            float scale = w / (float) bitmap.getWidth();
            float dy = (h - scale * bitmap.getHeight()) * 0.5f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, dy);
        } else {
            // A view narrower than the image scales to the view height and centres horizontally,
            // cropping the sides.
            float scale = h / (float) bitmap.getHeight();
            float dx = (w - scale * bitmap.getWidth()) * 0.5f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(dx, 0);
        }
    }
}
