/*
 * Applies a single-pass shader effect with no extra textures. The fragment shader comes from the
 * noiseWarpShader raw resource and runs behind a pass-through vertex shader. The only value this
 * class feeds it is the intensity, which onPrepare sets to the default.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.resources.DrawableIds;

public class NoiseWarpFilter extends Filter {

    public NoiseWarpFilter(final Context context, final int p) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.noiseWarpShader));

        this.id = p;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);

        // Scales the integer intensity into a 0 to 1 float uniform, so 50 becomes 0.5f.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onPrepare() {
        setIntensity(defaultIntensity);
    }

    @Override
    public String getName() {
        return "NoiseWarp";
    }
}
