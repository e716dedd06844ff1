/*
 * Renders the image through a fragment shader loaded from a raw resource, controlled by one signed
 * float uniform, ratio, that is centred on an intensity of 50. The constructor only computes
 * ratio. applyIntensity and setSize upload it once initUniforms has looked up ratioLocation on the
 * linked program.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class Swirl2Effect extends ShaderEffect {
    private final String label = "Swirl2";
    /**
     * Sets the size of ratio at either end of the slider: 0 gives -360 and 100 gives +360.
     */
    private final float scale = 360.0f;
    private int ratioLocation;
    private float ratio;

    public Swirl2Effect(Context context, int id) {
        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.swirl2Shader));
        this.id = id;
        setIntensity(getDefaultIntensity());
    }

    @Override
    public void applyIntensity(int intensity) {
        setIntensity(intensity);
        setUniform1f(ratioLocation, ratio);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setUniform1f(ratioLocation, ratio);
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        // centred at 50: maps 0..100 to -scale..scale
        float d = ((intensity - 50.f) / (maxIntensity / 2.f));
        // The default 30 gives d = (30 - 50) / 50 = -0.4, so ratio = -144. A new effect therefore
        // starts with a nonzero ratio, and only an intensity of 50 gives 0.
        this.ratio  = d * scale;
    }

    @Override
    public int getIntensity() {
        return this.intensity;
    }

    @Override
    public void initUniforms() {
        super.initUniforms();
        this.ratioLocation = GLES20.glGetUniformLocation(this.program, "ratio");
    }

    @Override
    public int getDefaultIntensity() {
        return 30;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
