/*
 * Applies a raw-resource fragment shader that reads the image plus one extra drawable texture.
 * getUniformLocations finds the inputImageTexture2 sampler, onInitialized queues the texture load
 * with runOnDraw, setUniforms binds the texture on unit 3 once it is loaded, and unbindTextures
 * clears that unit. releaseTextures deletes the texture and resets its slot to -1, which makes the
 * bind and unbind loops skip it.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources.DrawableIds;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Arrays;

public class KevinFilter extends Filter {
    /**
     * Holds the single GL texture name for the extra texture; -1 marks it as not loaded or
     * released.
     */
    private int[] textureIds = new int[]{-1};
    /**
     * Location of the inputImageTexture2 sampler, filled in by getUniformLocations.
     */
    private int[] textureLocations = new int[]{-1};
    private Context context;

    public KevinFilter(Context context,int filterType) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlHelper.readRawResource(context, DrawableIds.KEVIN_SHADER));
        this.context=context;
        this.filterType = filterType;
    }

    @Override
    public void setStrength(int progress){
        super.setStrength(progress);
        // Progress 80 is sent as 0.8.
        setFloat(strengthLocation,progress / 100f);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();

        for (int i = 0; i < this.textureLocations.length; i += 1) {
            // Index 0 looks up inputImageTexture2.
            this.textureLocations[i] =
                    GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture" + (2 + i));
        }
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();

        // The count of 1 matches the one-slot array.
        GLES20.glDeleteTextures(1, this.textureIds, 0);
        Arrays.fill(this.textureIds, -1);
    }

    @Override
    protected void setUniforms() {
        for (int i = 0; i < this.textureIds.length; i += 1) {
            // An unloaded slot ends the loop, so nothing extra is bound before the queued load
            // runs.
            if (this.textureIds[i] == -1) {break;}
            // Extra textures are bound starting at texture unit 3
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
            // Points the sampler at unit 3, the unit that was just bound.
            GLES20.glUniform1i(this.textureLocations[i], 3 + i);
        }
    }

    @Override
    protected void onInitialized() {
        setStrength(strength);
        // The load is queued rather than done here, so textureIds[0] stays -1 until the queued
        // task runs.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                KevinFilter.this.textureIds[0] =
                        GlHelper.loadTexture(KevinFilter.this.context, DrawableIds.KEVIN_TEXTURE);

            }
        });
    }

    @Override
    protected void unbindTextures() {
        for (int i = 0; i < this.textureIds.length; i += 1) {
            // Only a loaded slot is unbound, and unit 0 is left active afterwards.
            if (this.textureIds[i] == -1) {break;}

            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public String getFilterName() {
        return "Kevin";
    }
}
