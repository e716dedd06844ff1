/*
 * Declares the "Sketch" shader filter, which feeds its fragment shader an intensity and a
 * one-pixel step; onInit looks up the singleStepOffset uniform and onOutputSizeChanged sets it
 * from each new output size.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

public class SketchFilter extends Filter {

    /**
     * Holds the default 0 until onInit looks up singleStepOffset.
     */
    private int singleStepOffsetLocation;

    public SketchFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.sketch_fragment));
        // The percent argument is kept in the inherited id field rather than applied as intensity.
        this.id = percent;
    }

    private void setSingleStepOffset(float width, float height) {
        // Sends one pixel's size in texture coordinates, e.g. 1080x1920 gives about (0.000926,
        // 0.000521); a zero side gives Infinity from float division.
        setVec2(singleStepOffsetLocation
                , new float[] { 1f / width, 1f / height }
        );
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setSingleStepOffset(width, height);
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        // Scales the percent to a float, e.g. 60 becomes 0.6.
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    protected void onInitialized() {
        // Sends the stored intensity again once initialized.
        setIntensity(intensity);
    }

    @Override
    public String getName() {
        return "Sketch";
    }
}
