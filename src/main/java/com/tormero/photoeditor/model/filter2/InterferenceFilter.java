/*
 * Draws the image through a raw-resource fragment shader behind a pass-through vertex shader, and
 * the only value it feeds the shader is strength.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.AppResources.DrawableIds;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

public class InterferenceFilter extends Filter {

    public InterferenceFilter(Context context,int filterType) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",GlHelper.readRawResource(context, DrawableIds.INTERFERENCE_SHADER));
        this.filterType = filterType;
    }

    @Override
    public void setStrength(int progress) {
        super.setStrength(progress);
        // Maps 0..100 progress to 0..1 by dividing by 100; for example, 10 becomes 0.1.
        setFloat(strengthLocation, progress/100f);
    }

    @Override
    protected void onInitialized() {
        // Re-applies the saved strength when initialization finishes, using the same division by
        // 100.
        setStrength(strength);
    }

    @Override
    public String getFilterName() {
        return "Interference";
    }
}
