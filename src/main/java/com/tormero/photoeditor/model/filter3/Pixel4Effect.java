/*
 * Renders the image through a fragment shader loaded from a raw resource, using two uniforms:
 * ratio, taken from the intensity, and iResolution, taken from the output size. The constructor
 * only computes ratio. applyIntensity and setSize upload the values, after initUniforms has
 * resolved both uniform locations in the linked program.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class Pixel4Effect extends ShaderEffect {
    private final String label = "Pixel4";
    /**
     * Sets how far ratio rises above its floor of 1: an intensity of 100 gives 101.
     */
    private final float scale = 100.0f;
    private int resolutionLocation;
    private int ratioLocation;
    private float ratio;

    public Pixel4Effect(Context context, int id) {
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.pixel4Shader));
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
        // iResolution is sent only here as (width, height, 1), so it changes with each resize and
        // not with the intensity. For example, 800x600 becomes (800, 600, 1).
        setUniformVec3(resolutionLocation, new float[]{(float) width, (float) height, 1.0F});
        setUniform1f(ratioLocation, ratio);
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        // The +1 keeps ratio at 1 or more for any intensity that is not negative. Zero gives 1,
        // and the default 30 gives 30 / 100 * 100 + 1 = 31.
        this.ratio = (intensity / (float) (maxIntensity)) * scale + 1.f;
    }

    @Override
    public int getIntensity() {
        return this.intensity;
    }

    @Override
    public void initUniforms() {
        super.initUniforms();
        this.resolutionLocation = GLES20.glGetUniformLocation(this.program, "iResolution");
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
