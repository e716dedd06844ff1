/*
 * Runs the "Wave" shader filter with one extra texture next to the input image. onInit looks up
 * its sampler, and onInitialized sends the intensity and queues the texture load through
 * runOnDraw. onDrawArraysPre binds the texture once loaded, unbindTextures clears it, and
 * onDestroy deletes it.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Arrays;

public class WaveFilter extends Filter {

    /**
     * A single id that stays -1 until the queued load runs, so the bind and unbind loops skip it
     * until then.
     */
    private int[] textureIds = new int[]{-1};
    private int[] textureLocations = new int[]{-1};
    private final Context context;

    public WaveFilter(Context context, int percent) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.wave_fragment));
        this.context = context;
        this.id = percent;
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);
        setFloat(intensityLocation, percent / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Only inputImageTexture2 is looked up, matching the single entry of textureIds.
        textureLocations[0] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes one name, which is the whole array here.
        GLES20.glDeleteTextures(1, textureIds, 0);
        Arrays.fill(textureIds, -1);
    }

    @Override
    protected void onDrawArraysPre() {
        // extra textures are bound from texture unit 3 on
        for (int i = 0; i < textureIds.length && textureIds[i] != -1; ++i) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + 1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // With only i = 0, the texture sits on unit 3 and inputImageTexture2 is set to 3.
            GLES20.glUniform1i(textureLocations[i], 2 + 1 + i);
        }
    }

    @Override
    protected void onInitialized() {
        setIntensity(intensity);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureIds[0] = GlHelper.loadTexture(context, AppResources.DrawableIds.wave_texture);
            }
        });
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
        return "Wave";
    }

}
