/*
 * Renders a three-texture shader effect with its own fragment shader and its own three drawables.
 * The constructor builds the program from a pass-through vertex shader and the multiTexture3Shader
 * resource, and onInit resolves the sampler uniform for each slot. onPrepare applies the default
 * intensity and queues the loads. bindTextures and unbindTextures then bind and clear texture
 * units 3 to 5 around drawing, skipping from the first slot still at -1. onDestroy deletes the
 * textures and resets the slots to -1, so bind calls made after it do nothing.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.resources.DrawableIds;

import java.util.Arrays;

/**
 * For multiple textures, the format of sampler in uniform variables is
 * "uniform sampler2D inputImageTexture2;" etc. where index starts from 2.
 */
public class MultiTextureFilter3 extends Filter {

    private Context context;

    /**
     * Slot-indexed GL texture names, where -1 means unloaded or deleted.
     */
    private int[] textureIds = new int[] { -1, -1, -1 };

    /**
     * Uniform locations matching textureIds by slot, filled in onInit.
     */
    private int[] textureLocations = new int[] { -1, -1, -1 };

    public MultiTextureFilter3(final Context context, final int p) {
        // Vertex stage forwards position to gl_Position and the xy of inputTextureCoordinate as
        // textureCoordinate.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.multiTexture3Shader));

        this.context = context;
        this.id = p;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);

        // Converts the 0 to 100 intensity into a 0 to 1 float, for example 100 becomes 1.0f.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();

        for (int i = 0; i < this.textureIds.length; ++i) {
            // Slot 2 therefore looks up inputImageTexture4.
            this.textureLocations[i] = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);

        // Restores the unloaded marker in every slot so the deleted names are never bound again.
        Arrays.fill(this.textureIds, -1);
    }

    @Override
    protected void bindTextures() {
        for (int i = 0; i < textureIds.length; ++i) {
            if (this.textureIds[i] == -1) {
                break;
            }

            // The unit is offset by 3 from the slot, so slot 0 goes to GL_TEXTURE3, and the
            // sampler uniform receives the plain unit number 3.
            final int index = 3 + i;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
            GLES20.glUniform1i(this.textureLocations[i], index);
        }
    }

    @Override
    protected void onPrepare() {
        setIntensity(defaultIntensity);

        // Loading runs later through queueRunnable. Until then every slot is -1 and the bind loop
        // exits at once.
        this.queueRunnable(new Runnable() {
            @Override
            public void run() {
                MultiTextureFilter3.this.textureIds[0] = GlHelper.loadTexture(context, DrawableIds.multiTexture3Tex0);
                MultiTextureFilter3.this.textureIds[1] = GlHelper.loadTexture(context, DrawableIds.multiTexture3Tex1);
                MultiTextureFilter3.this.textureIds[2] = GlHelper.loadTexture(context, DrawableIds.multiTexture3Tex2);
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
            // Leaves GL_TEXTURE0 active after clearing each unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public String getName() {
        return "NoName2";
    }
}
