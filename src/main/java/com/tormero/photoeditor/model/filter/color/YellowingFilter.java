/*
 * Applies the YELLOWING fragment shader through a pass-through vertex shader, with intensity as
 * its only tunable uniform. Uniform lookup is inherited from the base class, and onInitialized
 * converts the stored intensity to a fraction and sends it.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

/**
 *  发黄
 */
public class YellowingFilter extends Filter {
    public YellowingFilter(final Context context, int filterType) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.YELLOWING));
        this.filterType = filterType;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        // E.g. 45 becomes 0.45 for the intensity uniform.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInitialized() {
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        return "Yellowing";
    }
}
