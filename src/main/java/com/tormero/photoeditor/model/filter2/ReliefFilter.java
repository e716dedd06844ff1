/*
 * Runs a fragment shader from the reliefShader resource that gets an intensity and the output size
 * as the vec3 uniform iResolution. onInit resolves the uniform's location. The bindTextures hook
 * binds no texture here and instead re-uploads the current width and height each time it is
 * called.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.resources.DrawableIds;

import java.nio.FloatBuffer;

public class ReliefFilter extends Filter {

    /**
     * Location of iResolution, valid only after onInit has run against the built program.
     */
    private int resolutionLocation;

    public ReliefFilter(Context context, final int p) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.reliefShader));

        this.id = p;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);

        // Maps intensity 0 to 100 onto 0 to 1, so 60 becomes 0.6f.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();

        this.resolutionLocation = GLES20.glGetUniformLocation(this.program, "iResolution");
    }

    @Override
    protected void bindTextures() {
        // Uploads (width, height, 1.0) as a single vec3, so 800 by 600 gives (800.0, 600.0, 1.0).
        GLES20.glUniform3fv(this.resolutionLocation, 1, FloatBuffer.wrap(new float[] { this.width, this.height, 1.0f }));
    }

    @Override
    protected void onPrepare() {
        setIntensity(defaultIntensity);
    }

    @Override
    public String getName() {
        return "Relief";
    }


}
