/*
 * Declares the "TileMosaic" shader filter: its fragment shader gets an intensity through
 * setIntensity and an iResolution vector, which onDrawArraysPre sends again before each draw from
 * the width and height fields, using the location found in onInit.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.nio.FloatBuffer;

public class TileMosaicFilter extends Filter {

    /**
     * Holds the default 0 until onInit looks up iResolution.
     */
    private int resolutionLocation;

    public TileMosaicFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.tile_mosaic_fragment));
        // The percent argument is kept in the inherited id field rather than applied as intensity.
        this.id = percent;
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        // Scales the percent to a float, e.g. 25 becomes 0.25.
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    }
    @Override
    protected void onDrawArraysPre() {
        // Sent before every draw, so the current width and height are always used, with 1
        // as the third component.
        GLES20.glUniform3fv(resolutionLocation, 1, FloatBuffer.wrap(new float[] { width, height, 1f} ));
    }

    @Override
    protected void onInitialized() {
        // Sends the stored intensity again once initialization has finished.
        setIntensity(intensity);
    }

    @Override
    public String getName() {
        return "TileMosaic";
    }

}
