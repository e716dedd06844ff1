/*
 * Applies the BLACK_WHITE1 fragment shader behind a pass-through vertex shader, with intensity as
 * its single tunable uniform. Uniform lookup is inherited from the base class, and onInitialized
 * sends the stored intensity as a fraction between 0 and 1.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

/**
 *  黑白1
 */
public class BlackWhiteFilter1 extends Filter{
    public BlackWhiteFilter1(final Context context, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.BLACK_WHITE1));
        this.filterType = filterType;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        // E.g. 30 becomes 0.3 for the intensity uniform.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInitialized() {
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        return "BW1";
    }
}
