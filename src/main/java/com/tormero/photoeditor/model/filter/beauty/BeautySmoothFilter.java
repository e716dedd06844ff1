/*
 * Drives the BEAUTY_SMOOTH fragment shader through a pass-through vertex shader, feeding it
 * separate per-axis texel sizes and a fractional intensity. onInit resolves texelWidthOffset and
 * texelHeightOffset, each output size change rewrites them, and onInitialized sends the stored
 * intensity.
 */
package com.tormero.photoeditor.model.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

/**
 *  磨皮
 */
public class BeautySmoothFilter extends Filter {
    private int texelWidthOffsetLocation;
    private int texelHeightOffsetLocation;

    /**
     * One texel in normalized coordinates, half the step the beauty filters use; e.g. a width of
     * 1080 gives about 0.000926.
     */
    private void updateTexelOffsets(float width, float height){
        setFloat(texelWidthOffsetLocation, 1.0f / width);
        setFloat(texelHeightOffsetLocation, 1.0f / height);
    }

    public BeautySmoothFilter(final Context context, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.BEAUTY_SMOOTH));
        this.filterType = filterType;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        updateTexelOffsets(width, height);
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        // E.g. 40 becomes 0.4; the value is not clamped.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // These locations must be resolved before updateTexelOffsets writes to them.
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        // Returns the same name whatever the filterType.
        return "Beauty1";
    }
}
