/*
 * Runs the "Toaster" shader filter, which has five extra textures next to the input image. onInit
 * finds their sampler uniforms, and onInitialized sends the intensity and queues the five texture
 * loads with runOnDraw. onDrawArraysPre binds each loaded texture before drawing, unbindTextures
 * clears those units, and onDestroy deletes the textures.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Arrays;

public class ToasterFilter extends Filter {

    /**
     * Ids of the five extra textures, with -1 meaning not loaded; the bind and unbind loops stop
     * at the first -1, so they do nothing until the queued loads have run.
     */
    private int[] textureIds = new int[]{-1, -1, -1, -1, -1};
    private int[] textureLocations = new int[]{-1, -1, -1, -1, -1};
    /**
     * Kept so the queued runnable can load textures after construction.
     */
    private final Context context;

    public ToasterFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.toaster_fragment));
        this.context = context;
        this.id = percent;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Index 0 reads inputImageTexture2 up to index 4, which reads inputImageTexture6, matching
        // textureIds by position.
        for (int i = 0; i < textureLocations.length; ++i)
            textureLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (2 + i));
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        // Resetting to -1 makes later bind or unbind passes skip the deleted names.
        Arrays.fill(textureIds, -1);
    }

    @Override
    protected void onDrawArraysPre() {
        // extra textures are bound from texture unit 3 on
        for (int i = 0; i < textureIds.length && textureIds[i] != -1; ++i) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + 1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // For i = 2 the texture sits on unit 5, and the sampler inputImageTexture4 is set to
            // 5, so each sampler reads its own unit.
            GLES20.glUniform1i(textureLocations[i], 2 + 1 + i);
        }
    }

    @Override
    public void onInitialized() {
        setIntensity(intensity);
        runOnDraw(new Runnable() {
                      @Override
                      public void run() {
                          textureIds[0] = GlHelper.loadTexture(context, AppResources.DrawableIds.toaster_texture_1);
                          textureIds[1] = GlHelper.loadTexture(context, AppResources.DrawableIds.toaster_texture_2);
                          textureIds[2] = GlHelper.loadTexture(context, AppResources.DrawableIds.toaster_texture_3);
                          textureIds[3] = GlHelper.loadTexture(context, AppResources.DrawableIds.toaster_texture_4);
                          textureIds[4] = GlHelper.loadTexture(context, AppResources.DrawableIds.toaster_texture_5);
                      }
                  }
        );
    }


    @Override
    protected void unbindTextures() {
        for (int i = 0; i < textureIds.length && textureIds[i] != -1; ++i) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + 1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Switching back to unit 0 leaves the default unit active for whatever is drawn next.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public String getName() {
        return "Toaster";
    }
}
