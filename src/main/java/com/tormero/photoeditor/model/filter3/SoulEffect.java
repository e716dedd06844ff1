/*
 * Renders the image through a fragment shader loaded from a raw resource. The computed ratio is
 * fed to the shader's uniform named time. The constructor only computes ratio. applyIntensity and
 * setSize upload it, and both depend on initUniforms having resolved timeLocation on the linked
 * program beforehand.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class SoulEffect extends ShaderEffect {
    private final String label = "Soul";
    /**
     * With a scale of 1, ratio is just intensity divided by 100.
     */
    private final float scale = 1.0f;
    private int timeLocation;
    private float ratio;

    public SoulEffect(Context context, int id) {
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.soulShader));
        this.id = id;
        setIntensity(getDefaultIntensity());
    }

    @Override
    public void applyIntensity(int intensity) {
        setIntensity(intensity);
        setUniform1f(timeLocation, ratio);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setUniform1f(timeLocation, ratio);
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        // For example, the default 30 gives 0.3 and 100 gives 1.0. Nothing clamps values outside
        // that range.
        this.ratio = (intensity / (float) (maxIntensity)) * scale;
    }

    @Override
    public int getIntensity() {
        return this.intensity;
    }

    @Override
    public void initUniforms() {
        super.initUniforms();
        // The name is lowercase here, unlike the Time uniform used by the shake effect, and it
        // must match this effect's shader.
        this.timeLocation = GLES20.glGetUniformLocation(this.program, "time");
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
