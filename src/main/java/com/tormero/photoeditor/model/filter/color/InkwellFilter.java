/*
 * Applies the INKWELL fragment shader, which samples the image plus one extra lookup texture
 * loaded from INKWELL_TEXTURE. onInit resolves the sampler uniform inputImageTexture2, and
 * onInitialized hands a Runnable to runOnDraw that fills in the texture id. bindTextures and
 * unbindTextures attach and detach that texture around drawing. A -1 id marks an empty slot, so
 * nothing extra is bound before the load runs or after onDestroy.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Arrays;

/**
 *  墨水
 */
public class InkwellFilter extends Filter {
    private final Context context;

    /**
     * Parallel arrays indexed by extra-texture slot; -1 means the slot is unresolved or not
     * loaded.
     */
    private int[] textureLocations = {-1};
    private int[] textureIds = {-1};

    // Extra textures are bound starting at texture unit 3
    @Override
    protected void bindTextures(){
        for (int i=0; i<textureIds.length; ++i){
            // Slots fill from the front, so the first -1 ends the loop.
            if (textureIds[i] == -1){
                break;
            }

            // Slot 0 goes to texture unit 3, and the sampler uniform is set to that unit number.
            final int location = i + 3;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + location);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(textureLocations[i], location);
        }
    }

    @Override
    protected void unbindTextures(){
        for (int i=0; i<textureIds.length; ++i){
            if (textureIds[i] == -1){
                break;
            }

            final int location = i + 3;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + location);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Leaves unit 0 active on exit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    public InkwellFilter(final Context context, int filterType){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.INKWELL));
        this.context = context;
        this.filterType = filterType;
    }

    @Override
    public void setIntensity(final int intensity) {
        super.setIntensity(intensity);
        setFloat(this.intensityLocation, intensity / 100.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();

        for (int i=0; i<textureLocations.length; ++i){
            // Slot i maps to uniform inputImageTexture followed by 2+i, so slot 0 reads
            // inputImageTexture2.
            textureLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (2 + i));
        }
    }

    @Override
    protected void onInitialized() {
        setIntensity(intensity);

        // The texture is not created here but inside runOnDraw; until that Runnable runs,
        // textureIds[0] stays -1 and bindTextures skips it.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureIds[0] = GlHelper.loadTexture(context, AppResources.DrawableIds.INKWELL_TEXTURE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, textureIds, 0);
        // Resetting to -1 makes later bind and unbind calls skip the deleted id.
        Arrays.fill(textureIds, -1);
    }

    @Override
    public String getFilterName() {
        return "Inkwell";
    }
}
