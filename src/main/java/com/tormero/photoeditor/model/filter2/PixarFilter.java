/*
 * Renders a shader effect that samples one extra drawable texture. The constructor builds the
 * program from the pixarShader resource, and onInit resolves the inputImageTexture2 sampler.
 * onPrepare sets the default intensity and queues loading of the texture. bindTextures puts it on
 * unit 3 before drawing and unbindTextures clears it afterwards, while onDestroy deletes it and
 * marks the slot -1 again.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.resources.DrawableIds;

import java.util.Arrays;

public class PixarFilter extends Filter {

    private Context context;

    /**
     * Single-slot array holding the GL texture name, -1 while unloaded or after deletion.
     */
    private int[] textureIds = new int[] { -1 };

    /**
     * Location of the sampler uniform for the single slot, filled in onInit.
     */
    private int[] textureLocations = new int[] { -1 };

    public PixarFilter(final Context context, final int p) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.pixarShader));

        this.context = context;
        this.id = p;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);

        // Maps intensity 0 to 100 onto 0 to 1, so 30 becomes 0.3f.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    public void onInit() {
        super.onInit();

        for (int i = 0; i < this.textureIds.length; ++i) {
            // With one slot, the loop runs once and looks up inputImageTexture2.
            this.textureLocations[i] = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deletes exactly one name, which matches the length of textureIds.
        GLES20.glDeleteTextures(1, this.textureIds, 0);

        Arrays.fill(this.textureIds, -1);
    }

    @Override
    protected void bindTextures() {
        for (int i = 0; i < textureIds.length; ++i) {
            if (this.textureIds[i] == -1) {
                break;
            }

            // The single texture goes on unit GL_TEXTURE3, and the sampler uniform is set to 3.
            final int index = 3 + i;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
            GLES20.glUniform1i(this.textureLocations[i], index);
        }
    }

    @Override
    public void onPrepare() {
        setIntensity(defaultIntensity);

        // Loading is deferred through queueRunnable, so until it runs the slot is -1 and
        // bindTextures does nothing.
        this.queueRunnable(new Runnable() {
            @Override
            public void run() {
                PixarFilter.this.textureIds[0] = GlHelper.loadTexture(context, DrawableIds.pixarTex);
            }
        });
    }

    @Override
    protected void unbindTextures() {
        for (int i = 0; i < textureIds.length; ++i) {
            if (this.textureIds[i] == -1) {
                break;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Clears unit 3 and then makes GL_TEXTURE0 the active unit again.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public String getName() {
        return "Pixar";
    }
}
