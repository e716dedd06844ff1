/*
 * Declares the "Thermal" shader filter, which sends an intensity and an iResolution vector to its
 * fragment shader; onInit finds the iResolution uniform and onOutputSizeChanged fills it with each
 * new output size.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

public class ThermalFilter extends Filter {

    /**
     * Holds the default 0 until onInit looks up iResolution.
     */
    private int resolutionLocation;

    public ThermalFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.thermal_fragment));
        this.id = percent;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // The vector is (width, height, 1), e.g. 720x1280 gives (720, 1280, 1).
        setVec3(resolutionLocation, new float[] {width, height, 1f});
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        // Scales the percent to a float, e.g. 100 becomes 1.0.
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    }

    @Override
    protected void onInitialized() {
        // Sends the stored intensity again once initialization has finished.
        setIntensity(intensity);
    }

    @Override
    public String getName() {
        return "Thermal";
    }
}
