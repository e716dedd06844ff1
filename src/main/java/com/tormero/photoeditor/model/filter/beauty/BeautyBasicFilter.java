/*
 * Applies the BEAUTY_BASIC fragment shader behind a pass-through vertex shader, sending the
 * smoothing level as an integer uniform params. The constructor only records the level, and onInit
 * resolves uniform locations and uploads it. onOutputSizeChanged keeps singleStepOffset at two
 * texels per axis, and onInitialized pushes the inherited intensity as a fraction.
 */
package com.tormero.photoeditor.model.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

/**
 *  美颜
 */
public class BeautyBasicFilter extends Filter {
    private int singleStepOffsetLocation;
    private int paramsLocation;

    /**
     * Taken from the constructor argument named intensity; it feeds params, not the inherited
     * intensity field.
     */
    private final int beautyLevel;

    public BeautyBasicFilter(final Context context, int intensity, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.BEAUTY_BASIC));
        this.beautyLevel = intensity;
        this.filterType = filterType;
    }

    private void updateSingleStepOffset(float width, float height){
        // E.g. a width of 720 gives 2/720, about 0.00278.
        setFloatVec2(singleStepOffsetLocation, new float[]{ 2.0f/width, 2.0f/height });
    }

    /**
     * Writes the uniform only; the beautyLevel field keeps the constructor value, which is what
     * onInit uploads.
     */
    public void setBeautyLevel(final int beautyLevel){
        setInteger(paramsLocation, beautyLevel);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height){
        super.onOutputSizeChanged(width, height);
        updateSingleStepOffset(width, height);
    }

    @Override
    public void setIntensity(final int intensity){
        super.setIntensity(intensity);
        // E.g. 50 becomes 0.5 for the intensity uniform.
        setFloat(intensityLocation, intensity / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        setBeautyLevel(beautyLevel);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        // Only BEAUTY2 is named explicitly; every other filterType reports Beauty3.
        if (filterType == AppResources.DrawableRes.BEAUTY2){
            return "Beauty2";
        }

        return "Beauty3";
    }
}
