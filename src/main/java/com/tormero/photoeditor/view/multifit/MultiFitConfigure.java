/*
 * Holds the editing settings of a square multi-fit view of side viewSize: background, border,
 * shadow, user scale, frame and filters. The background is one Object whose runtime class decides
 * how it is drawn, along with the parameters needed to rebuild it. Each background setter replaces
 * that whole group of fields together. A Bitmap background also gets bgMatrix recomputed so the
 * image fills the view. Separate methods compute matrices that either cover an output size with a
 * bitmap or fit the bitmap inside it.
 */
package com.tormero.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;

import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.model.callback.ImageBgListener;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.utils.color.GradientColorEntity;

public class MultiFitConfigure implements ImageBgListener {
    private Context context;
    /**
     * Used as both the width and the height when fitting bitmap backgrounds, and passed to the
     * radial gradient helper.
     */
    private int viewSize;
    private Object bgObject;// 背景对象，单色(Integer)、图片(Bitmap)、渐变色、纹理(BitmapShader)
    /**
     * The same instance is reset and refilled by setBackgroundBitmapFitView, so code holding a
     * reference sees the update.
     */
    private Matrix bgMatrix;
    private boolean isSameBg;
    private boolean isPickerColor;// 是否为手动调色
    private GradientColorEntity gradientColorEntity;
    private int shaderDrawableId;// 预设背景id
    private String imagePath;
    private int imageBlurProgress;
    private FrameBean.Frame frame;
    private float scale = 1;// 用户配置的缩放

    private int borderColor = Color.BLACK;
    private int borderWidthRatio = 0;
    private int shadowColor = Color.BLACK;
    private int shadowSize = 50;
    private int shadowOpacity = 50;

    private Filter mFilter;
    private int mFilterSetPosition;

    private Filter glitchFilter;
    private AdjustFilter adjustFilter;

    public MultiFitConfigure(Context context, int viewSize) {
        this.context = context;
        this.viewSize = viewSize;
        // Starts with a white colour background, marked as not picked by hand.
        setColorBg(Color.WHITE, false);
        bgMatrix = new Matrix();
    }

    public Filter getAdjustFilter() {
        return adjustFilter;
    }

    public Matrix getBgMatrix() {
        return bgMatrix;
    }

    public Object getBgObject() {
        return bgObject;
    }

    /**
     * Snapshot of the background fields only; bgMatrix and the blur progress are not included.
     */
    public BgParams getBgParams() {
        return new BgParams(bgObject, isSameBg, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidthRatio() {
        return borderWidthRatio;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public int getFilterSetPosition() {
        return mFilterSetPosition;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public GradientColorEntity getGradientColorEntity() {
        return gradientColorEntity;
    }

    public int getImageBlurProgress() {
        return imageBlurProgress;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Cover fit: scales the bitmap so it fills the whole width by height area and centres the
     * overflow. Example: a 1000x500 target and a 100x100 bitmap give a target ratio of 2, above 1,
     * so scale is 10 and offset is (500-1000)/2 = -250. The bitmap spans 1000x1000 and sticks out
     * 250 above and below.
     */
    public Matrix getOutBgMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        float scale;
        float offset;
        if ((float) width / height > (float) bitmap.getWidth() / bitmap.getHeight()) {
            scale = width / (float) bitmap.getWidth();
            offset = (height - bitmap.getHeight() * scale) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, offset);
        } else {
            scale = height / (float) bitmap.getHeight();
            offset = (width - bitmap.getWidth() * scale) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(offset, 0);
        }
        return matrix;
    }

    /**
     * Fits the whole bitmap inside the area, centred, then applies the user scale around the
     * centre. Example: a 1000x500 target and a 100x100 bitmap give scale 5 and x offset 250, so
     * the bitmap covers x 250..750. A user scale of 2 around (500,250) then widens it to x
     * 0..1000.
     */
    public Matrix getOutBitmapMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        float scale;
        float offset;
        if ((float) width / height > (float) bitmap.getWidth() / bitmap.getHeight()) {
            scale = height / (float) bitmap.getHeight();
            offset = (width - bitmap.getWidth() * scale) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(offset, 0);
        } else {
            scale = width / (float) bitmap.getWidth();
            offset = (height - bitmap.getHeight() * scale) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, offset);
        }
        matrix.postScale(this.scale, this.scale, width / 2.0f, height / 2.0f);
        return matrix;
    }

    public float getScale() {
        return scale;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public boolean isSameBg() {
        return isSameBg;
    }

    public void setAdjustFilter(AdjustFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    /**
     * bgObject must be a Bitmap, or the cast throws. The view is square, so the test compares the
     * bitmap against ratio 1 and always covers the view. Example: viewSize 600 and a 300x200
     * bitmap take the else branch, with scale 3 and x offset -150.
     */
    public void setBackgroundBitmapFitView() {
        Bitmap bg = (Bitmap) bgObject;
        bgMatrix.reset();
        float scale;
        float offset;
        if ((float) viewSize / viewSize > (float) bg.getWidth() / bg.getHeight()) {
            scale = viewSize / (float) bg.getWidth();
            offset = (viewSize - bg.getHeight() * scale) / 2.0f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, offset);
        } else {
            scale = viewSize / (float) bg.getHeight();
            offset = (viewSize - bg.getWidth() * scale) / 2.0f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(offset, 0);
        }
    }

    /**
     * Restores state from a snapshot like the one getBgParams returns. A Bitmap is fitted again
     * because bgMatrix isn't part of the snapshot.
     */
    public void setBgParams(BgParams bgParams) {
        bgObject = bgParams.getBgObject();
        isSameBg = bgParams.isSameBg();
        isPickerColor = bgParams.isPickerColor();
        gradientColorEntity = bgParams.getGradientColorEntity();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView();
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidthRatio(int borderWidthRatio) {
        this.borderWidthRatio = borderWidthRatio;
    }

    public void setColorBg(int color, boolean pickerColor) {
        // The int is boxed to an Integer, and the other background parameters are cleared below so
        // the snapshot describes only the colour.
        bgObject = color;
        isSameBg = true;
        isPickerColor = pickerColor;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        imagePath = null;
    }

    public void setFilter(Filter filter, int position) {
        this.mFilter = filter;
        this.mFilterSetPosition = position;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public void setGradientBg(GradientColorEntity gradientColorEntity) {
        // Gradient type 0 builds a linear gradient along the stored orientation; any other type
        // builds a radial gradient sized by viewSize.
        bgObject = gradientColorEntity.getType() == 0 ?
                GradientDrawables.createLinearGradient(gradientColorEntity.getColors(), gradientColorEntity.getOrientation()) :
                GradientDrawables.createRadialGradient(gradientColorEntity.getColors(), (float) viewSize);
        isSameBg = true;
        isPickerColor = false;
        this.gradientColorEntity = gradientColorEntity;
        shaderDrawableId = 0;
        imagePath = null;
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        bgObject = bitmap;
        setBackgroundBitmapFitView();
    }

    public void setImageBlurProgress(int imageBlurProgress) {
        this.imageBlurProgress = imageBlurProgress;
    }

    /**
     * Records the image path and flags but leaves bgObject as it is; the bitmap itself is set
     * through setImageBg.
     */
    public void setImagePath(String imagePath) {
        isSameBg = true;
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public void setNotSameBg() {
        // With bgObject null and isSameBg false, no shared background remains.
        bgObject = null;
        isSameBg = false;
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = 0;
        imagePath = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShaderBg(int drawableId) {
        // Decodes the drawable resource and tiles it in both directions. The id is kept so
        // getBgParams carries enough to rebuild the shader.
        Bitmap shaderImage = BitmapFactory.decodeResource(context.getResources(), drawableId);
        bgObject = new BitmapShader(shaderImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        isSameBg = true;
        isPickerColor = false;
        gradientColorEntity = null;
        shaderDrawableId = drawableId;
        imagePath = null;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }
}
