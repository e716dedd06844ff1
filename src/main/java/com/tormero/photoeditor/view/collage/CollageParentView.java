/*
 * Paints the collage background under its children from bgObject, which may be an Integer color, a
 * Drawable, a Shader or a Bitmap placed by bgMatrix. Each setter replaces bgObject and clears the
 * metadata of the other modes (picker flag, gradient entity, shader resource id, image path), so
 * that getBgParams can snapshot one mode and setBgParams can restore it. setImageBg changes only
 * the bitmap, and setImagePath changes only the metadata. On resize, a bitmap is refitted and a
 * type 1 gradient is rebuilt, because its radius is the larger side.
 */
package com.tormero.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.ImageBgListener;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.utils.color.GradientColorEntity;

public class CollageParentView extends FrameLayout implements ImageBgListener {

    /**
     * Image path kept only for getBgParams; nothing here loads it.
     */
    private String imagePath;

    /**
     * Resource id of the tiled pattern, 0 when another mode is active.
     */
    private int shaderDrawableId;
    private boolean isPickerColor;
    /**
     * Gradient choice: type 0 builds a linear gradient and any other type a radial one; type 1 is
     * rebuilt when the size changes.
     */
    private GradientColorEntity gradientColorEntity;
    /**
     * Starts as the Integer -1, which drawColor reads as the color int 0xFFFFFFFF, opaque white.
     */
    private Object bgObject;
    /**
     * Maps the bitmap into view coordinates; setBackgroundBitmapFitView rebuilds it.
     */
    private Matrix bgMatrix;
    /**
     * Shared by the Shader and Bitmap branches of dispatchDraw.
     */
    private Paint paint;

    public CollageParentView(Context context) {
        super(context);
        init();
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgObject = -1;
        bgMatrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The background is drawn in dispatchDraw before the children, so it sits under them.
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Drawable) {
            ((Drawable) bgObject).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) bgObject).draw(canvas);
        } else if (bgObject instanceof Shader) {
            // Shader coordinates are canvas coordinates, so a repeating pattern tiles from the
            // view's top-left corner.
            paint.setShader((Shader) bgObject);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (bgObject instanceof Bitmap) {
            // Clears any shader left on the shared paint by the Shader branch before drawing the
            // bitmap.
            paint.setShader(null);
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, paint);
        }

        // Children are drawn after the background.
        super.dispatchDraw(canvas);
    }

    public Object getBgObject() {
        return bgObject;
    }

    public BgParams getBgParams() {
        // This snapshot is the input that setBgParams expects.
        BgParams bgParams = new BgParams(bgObject, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath);
        return bgParams;
    }

    public GradientColorEntity getGradientColorEntity() {
        return gradientColorEntity;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(w, h);
        }
        // The radial gradient's radius is max(width, height), so it is rebuilt for the new size;
        // linear gradients are left as they are.
        if (gradientColorEntity != null && gradientColorEntity.getType() == 1) {
            bgObject = GradientDrawables.createRadialGradient(gradientColorEntity.getColors(),
                    Math.max(getWidth(), getHeight()));
        }
    }

    /**
     * Scales the bitmap to cover the view and centers the overflow. For example, a 1000x500 view
     * with a 400x400 bitmap has ratio 2.0 > 1.0, so scale = 2.5, the bitmap becomes 1000x1000 and
     * translateY = -250. Requires bgObject to be a Bitmap. Before layout, width and height are 0,
     * which gives a NaN ratio, the else branch and scale 0; onSizeChanged refits once a real size
     * exists.
     */
    public void setBackgroundBitmapFitView(int width, int height) {
        Bitmap bitmap = (Bitmap) bgObject;
        bgMatrix.reset();

        // 宽适应
        if (1.0f * width / height > 1.0f * bitmap.getWidth() / bitmap.getHeight()) {
            float scale = 1.0f * width / bitmap.getWidth();
            float translateY = (height - scale * bitmap.getHeight()) / 2.0f;
            // Scaling is applied first, so the translation is in view pixels.
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, translateY);
        } else {
            // 高适应
            float scale = 1.0f * height / bitmap.getHeight();
            float translateX = (width - scale * bitmap.getWidth()) / 2.0f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(translateX, 0);
        }
    }

    public void setBgParams(BgParams bgParams) {
        bgObject = bgParams.getBgObject();
        isPickerColor = bgParams.isPickerColor();
        gradientColorEntity = bgParams.getGradientColorEntity();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        // The restored bitmap is refitted to the current size rather than the size it was saved
        // at.
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setColorBg(int color, boolean isPickerColor) {
        // Autoboxed to an Integer, which matches dispatchDraw's color branch.
        this.bgObject = color;
        this.isPickerColor = isPickerColor;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void setGradientBg(GradientColorEntity gradientColorEntity) {
        // A radial gradient built before layout gets radius 0; for type 1, onSizeChanged rebuilds
        // it.
        this.bgObject = gradientColorEntity.getType() == 0 ?
                GradientDrawables.createLinearGradient(gradientColorEntity.getColors(), gradientColorEntity.getOrientation()) :
                GradientDrawables.createRadialGradient(gradientColorEntity.getColors(), Math.max(getWidth(), getHeight()));
        this.isPickerColor = false;
        this.gradientColorEntity = gradientColorEntity;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // The metadata fields are not touched here; setImagePath records them separately.
        bgObject = bitmap;
        setBackgroundBitmapFitView(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Only records the path and clears the other metadata; bgObject is not changed and no redraw
     * is requested.
     */
    public void setImagePath(String imagePath) {
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public void setShaderBg(int drawableId) {
        // Decodes the resource on every call; REPEAT on both axes tiles the pattern over the
        // rectangle drawn in dispatchDraw.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        bgObject = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = drawableId;
        imagePath = null;
        invalidate();
    }
}
