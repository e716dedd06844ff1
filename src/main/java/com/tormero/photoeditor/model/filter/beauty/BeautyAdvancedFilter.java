/*
 * Applies a beauty shader whose fragment source comes from the BEAUTY_ADVANCED raw resource,
 * behind a vertex shader that passes position and texture coordinate through unchanged. Four
 * constructor floats are packed into the vec4 uniform params once onInit has resolved uniform
 * locations. Each output size change rewrites singleStepOffset, and onInitialized pushes the
 * inherited intensity as a 0-to-1 fraction. filterType only selects the display name.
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
public class BeautyAdvancedFilter extends Filter {

    /**
     * Location of the vec4 uniform params; it holds a usable value only after onInit has run.
     */
    protected int paramsLocation;
    private int singleStepOffsetLocation;

    /**
     * Shader tuning values, fixed at construction and uploaded together as params in onInit.
     */
    private final float firstParam;
    private final float secondParam;
    private final float thirdParam;
    private final float fourthParam;

    /**
     * The step is two texels in normalized coordinates, e.g. a 1080x1920 output gives about
     * 0.00185 and 0.00104; a zero size yields Infinity because float division does not throw.
     */
    private void updateSingleStepOffset(float width, float height){
        setFloatVec2(singleStepOffsetLocation, new float[]{ 2.0f/width, 2.0f/height });
    }

    public BeautyAdvancedFilter(Context context, float firstParam, float secondParam, float thirdParam, float fourthParam, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.BEAUTY_ADVANCED));
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
        this.filterType = filterType;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        updateSingleStepOffset(width, height);
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        // Maps the integer to a fraction, e.g. 75 becomes 0.75; nothing here clamps the value.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit, since getProgram is needed to resolve these names.
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        setFloatVec4(paramsLocation, new float[]{firstParam, secondParam, thirdParam, fourthParam});
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Sends the stored intensity again so the uniform matches it once setup is complete.
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        // Any filterType not matched below, including values outside BEAUTY4 to BEAUTY11, falls
        // through to Beauty12.
        if (filterType == AppResources.DrawableRes.BEAUTY4){
            return "Beauty4";
        }else if (filterType == AppResources.DrawableRes.BEAUTY5){
            return "Beauty5";
        }else if (filterType == AppResources.DrawableRes.BEAUTY6){
            return "Beauty6";
        }else if (filterType == AppResources.DrawableRes.BEAUTY7){
            return "Beauty7";
        }else if (filterType == AppResources.DrawableRes.BEAUTY8){
            return "Beauty8";
        }else if (filterType == AppResources.DrawableRes.BEAUTY9){
            return "Beauty9";
        }else if (filterType == AppResources.DrawableRes.BEAUTY10){
            return "Beauty10";
        }else if (filterType == AppResources.DrawableRes.BEAUTY11){
            return "Beauty11";
        }

        return "Beauty12";
    }
}
