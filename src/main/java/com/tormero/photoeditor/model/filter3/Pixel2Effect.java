/*
 * Renders the image through a fragment shader loaded from a raw resource, controlled by one float
 * uniform, ratio, derived from the intensity. Unlike its siblings, setIntensity here also uploads
 * ratio itself, and applyIntensity and setSize upload it again. Those later uploads only reach the
 * shader once initUniforms has fetched the location.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class Pixel2Effect extends ShaderEffect {
    private final String label = "Pixel2";
    private final float scale = 0.05f;
    /**
     * Starts at -1, the value glGetUniformLocation returns for a missing uniform. The upload that
     * setIntensity makes during construction therefore runs before any lookup.
     */
    private int ratioLocation = -1;
    private float ratio;

    public Pixel2Effect(Context context, int id) {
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.pixel2Shader));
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
        // The 0.001 floor keeps ratio above zero at intensity 0. The default 30 gives 0.3 * 0.05 +
        // 0.001 = 0.016.
        this.ratio = (intensity / (float) (maxIntensity)) * scale + 0.001f;
        setUniform1f(ratioLocation, ratio);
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
