/*
 * Renders the image through a fragment shader loaded from a raw resource, driven by three
 * uniforms. iResolution and iMouse come from the output size, and ratio is a signed value taken
 * from the intensity. The constructor only computes ratio. setSize uploads all three and
 * applyIntensity uploads only ratio, so initUniforms must have looked up the locations first.
 */
package com.tormero.photoeditor.model.filter3;

import android.content.Context;
import android.opengl.GLES20;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

public class Swirl1Effect extends ShaderEffect {
    private final String label = "Swirl1";
    /**
     * Sets the size of ratio at either end of the slider: 0 gives -4 and 100 gives +4.
     */
    private final float scale = 4.0f;
    private int resolutionLocation;
    private int mouseLocation;
    private int ratioLocation;
    private float ratio;

    public Swirl1Effect(Context context, int id) {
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
                        "}", GlHelper.readRawResource(context, AppResources.DrawableIds.swirl1Shader));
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
        setUniformVec3(resolutionLocation, new float[]{(float) width, (float) height, 1.0F});
        // iMouse is pinned to the image centre. Each dimension is cast to float before halving, so
        // odd sizes keep the half: 1081x720 becomes (540.5, 360, 1, 1).
        setUniformVec4(mouseLocation, new float[]{(float) width / 2, (float) height / 2, 1.0F, 1.0F});
        setUniform1f(ratioLocation, ratio);
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        // centred at 50: maps 0..100 to -scale..scale
        float d = ((intensity - 50.f) / (maxIntensity / 2.f));
        // The default 30 gives d = (30 - 50) / 50 = -0.4, so ratio = -1.6. Only an intensity of 50
        // gives a ratio of 0.
        this.ratio = d * scale;
    }

    @Override
    public int getIntensity() {
        return this.intensity;
    }

    @Override
    public void initUniforms() {
        super.initUniforms();
        this.resolutionLocation = GLES20.glGetUniformLocation(this.program, "iResolution");
        this.mouseLocation = GLES20.glGetUniformLocation(this.program, "iMouse");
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
