/*
 * Draws the image through a raw-resource fragment shader that also reads two drawable textures.
 * Sampler locations for inputImageTexture2 and inputImageTexture3 are fetched after the program is
 * built, and onInitialized queues both loads via runOnDraw. On each draw, setUniforms binds the
 * loaded textures on units 3 and 4 and unbindTextures unbinds them. releaseTextures deletes the
 * pair and resets each slot to -1, after which nothing extra is bound until the textures are
 * loaded again.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources.DrawableIds;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Arrays;

public class N1977Filter extends Filter {


    /**
     * GL names of the two extra textures, -1 while not loaded or after release.
     */
    private int[] textureIds = new int[]{-1, -1};
    /**
     * Sampler locations, where slot i is for inputImageTexture(2+i).
     */
    private int[] textureLocations = new int[]{-1, -1};
    private Context context;

    public N1977Filter(Context context,int filterType) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.N1977_SHADER));
        this.context=context;
        this.filterType = filterType;
    }

    @Override
    public void setStrength(int progress) {
        super.setStrength(progress);
        // Progress 30 is sent as 0.3.
        setFloat(strengthLocation, progress/100f);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();

        for (int i = 0; i < this.textureLocations.length; i += 1) {
            this.textureLocations[i] =
                    GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture" + (2 + i));
        }
    }

    @Override
    protected void setUniforms() {
        for (int i = 0; i < this.textureIds.length; i += 1) {
            // Breaks at the first unloaded slot; before the queued load runs both slots are -1 and
            // nothing is bound.
            if (this.textureIds[i] == -1) {break;}

            // Extra textures are bound starting at texture unit 3
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
            // Slot 1, for example, binds unit 4 and sets inputImageTexture3 to 4.
            GLES20.glUniform1i(this.textureLocations[i], 3 + i);
        }
    }

    @Override
    protected void onInitialized() {
        setStrength(strength);
        // Loading waits for the queued draw task, so the texture slots fill in later rather than
        // during initialization.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                N1977Filter.this.textureIds[0] =
                        GlHelper.loadTexture(N1977Filter.this.context, DrawableIds.N1977_TEXTURE_1);
                N1977Filter.this.textureIds[1] =
                        GlHelper.loadTexture(N1977Filter.this.context, DrawableIds.N1977_TEXTURE_2);
            }
        });
    }

    @Override
    protected void unbindTextures() {
        for (int i = 0; i < this.textureIds.length; i += 1) {
            // Resets each loaded slot's unit to texture 0 and leaves unit 0 active.
            if (this.textureIds[i] == -1) {break;}

            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        // Deletes both names, then writes -1 so later binds skip them.
        GLES20.glDeleteTextures(this.textureIds.length, this.textureIds, 0);
        Arrays.fill(this.textureIds, -1);
    }

    @Override
    public String getFilterName() {
        return "N1977";
    }
}
