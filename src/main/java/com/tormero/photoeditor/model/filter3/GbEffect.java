/*
 * Renders the image through a fragment shader loaded from a raw resource, steered by a single
 * float uniform, ratio, that is derived from the integer intensity. Setting the intensity only
 * recomputes ratio on the CPU. The value reaches the shader when applyIntensity or setSize uploads
 * it, and that needs initUniforms to have looked up ratioLocation on the linked program first.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class GbEffect extends ShaderEffect {
    private final String label = "GB";
    /**
     * Upper end of ratio: an intensity of 100 yields 0.3.
     */
    private final float scale = 0.3f;
    private int ratioLocation;
    private float ratio;

    public GbEffect(Context context, int id) {
        // The vertex stage passes each position through unchanged and gives the fragment shader
        // the xy of the texture coordinate.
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.gbShader));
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
        // This is a linear map with no clamping. The default 30 gives 30 / 100 * 0.3 = 0.09, an
        // intensity of 0 gives 0, and values above 100 go past 0.3.
        this.ratio = (intensity/(float)(maxIntensity)) * scale;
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
