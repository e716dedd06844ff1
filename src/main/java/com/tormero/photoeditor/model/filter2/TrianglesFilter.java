/*
 * Declares the "Triangles" shader filter: a pass-through vertex shader with a fragment shader read
 * from a raw resource, and the intensity percent sent to the shader as a float.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

public class TrianglesFilter extends Filter {

    public TrianglesFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.triangles_fragment));
        // The percent argument is kept in the inherited id field rather than applied as intensity.
        this.id = percent;
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        // Scales the percent to a float, e.g. 80 becomes 0.8; no clamping is done here.
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    protected void onInitialized() {
        // Sends the stored intensity again once initialized.
        setIntensity(intensity);
    }

    @Override
    public String getName() {
        return "Triangles";
    }

}
