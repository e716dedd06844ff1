/*
 * Renders a three-texture shader effect that loads the same three drawables as MultiTextureFilter1
 * but draws them with the multiTexture2Shader fragment shader. The constructor builds the program,
 * and onInit resolves one sampler uniform per slot. onPrepare sets the default intensity and
 * queues the texture loads, bindTextures puts the loaded textures on units 3 to 5 before drawing,
 * and unbindTextures clears them afterwards. A slot value of -1 marks a texture that is not loaded
 * or has been deleted, and onDestroy restores that state.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.resources.DrawableIds;

import java.util.Arrays;

public class MultiTextureFilter2 extends Filter {

    private Context context;

    /**
     * GL texture names by slot, -1 while unloaded. The bind and unbind loops stop at the first -1.
     */
    private int[] textureIds = new int[] { -1, -1, -1 };

    private int[] textureLocations = new int[] { -1, -1, -1 };

    public MultiTextureFilter2(final Context context, final int p) {
        // Pass-through vertex stage: the position goes straight to gl_Position and the xy of
        // inputTextureCoordinate becomes the varying textureCoordinate.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.multiTexture2Shader));

        this.context = context;
        this.id = p;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);

        // Scales the integer intensity to a float between 0 and 1, so 40 becomes 0.4f.
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();

        for (int i = 0; i < this.textureIds.length; ++i) {
            // Sampler names are offset by 2 from the slot index, so slot 1 looks up
            // inputImageTexture3.
            this.textureLocations[i] = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);

        // Resets all slots to -1 after deletion so the bind and unbind loops ignore the freed
        // names.
        Arrays.fill(this.textureIds, -1);
    }

    @Override
    protected void bindTextures() {
        for (int i = 0; i < textureIds.length; ++i) {
            if (this.textureIds[i] == -1) {
                break;
            }

            // Unit number is 3 plus the slot, so slot 1 is bound to GL_TEXTURE4 and its sampler is
            // given 4.
            final int index = 3 + i;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
            GLES20.glUniform1i(this.textureLocations[i], index);
        }
    }

    @Override
    protected void onPrepare() {
        setIntensity(defaultIntensity);

        // The three loadTexture calls are deferred through queueRunnable, so slots stay -1 and
        // nothing is bound until that Runnable has run.
        this.queueRunnable(new Runnable() {
            @Override
            public void run() {
                MultiTextureFilter2.this.textureIds[0] = GlHelper.loadTexture(context, DrawableIds.multiTextureTex0);
                MultiTextureFilter2.this.textureIds[1] = GlHelper.loadTexture(context, DrawableIds.multiTextureTex1);
                MultiTextureFilter2.this.textureIds[2] = GlHelper.loadTexture(context, DrawableIds.multiTextureTex2);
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
            // Restores GL_TEXTURE0 as the active unit after each unit is cleared.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public String getName() {
        return "NoName1";
    }
}
