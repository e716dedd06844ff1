/*
 * Renders the image through a fragment shader loaded from a raw resource, controlled by one float
 * uniform, ratio, taken from the intensity. The constructor only computes ratio. applyIntensity
 * and setSize upload it, and both rely on initUniforms having looked up ratioLocation on the
 * linked program beforehand.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class Pixel3Effect extends ShaderEffect {
    private final String label = "Pixel3";
    /**
     * Width of the ratio range above its floor: an intensity of 100 gives 0.101.
     */
    private final float scale = 0.1f;
    private int ratioLocation;
    private float ratio;

    public Pixel3Effect(Context context, int id) {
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.pixel3Shader));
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
        // The 0.001 offset keeps ratio from reaching zero at intensity 0. The default 30 gives 30
        // / 100 * 0.1 + 0.001 = 0.031, and no clamping is applied.
        this.ratio = (intensity / (float) (maxIntensity)) * scale + 0.001f;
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
