/*
 * Applies the SELECTIVE_COLOR fragment shader through a pass-through vertex shader, with intensity
 * as its only tunable uniform. Uniform lookup is inherited from the base class, and onInitialized
 * converts the stored intensity to a fraction and sends it.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

/**
 *  多彩
 */
public class SelectiveColorFilter extends Filter {

    public SelectiveColorFilter(final Context context, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.SELECTIVE_COLOR));
        this.filterType = filterType;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        // E.g. 80 becomes 0.8; nothing here clamps the value.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInitialized() {
        setIntensity(intensity);
    }

    @Override
    public String getFilterName() {
        return "SelectiveColor";
    }
}
