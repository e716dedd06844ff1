/*
 * Runs a raw-resource fragment shader that receives the output size as iResolution along with a
 * strength factor in 1.0..1.98. Uniform locations are looked up after the program is built, and on
 * each draw setUniforms sends the current width and height.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources.DrawableIds;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.nio.FloatBuffer;

public class LogefiedFilter extends Filter {
    /**
     * Location of the iResolution vec3 uniform, set in getUniformLocations.
     */
    private int iResolutionLocation;
    public LogefiedFilter(Context context,int filterType) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",GlHelper.readRawResource(context, DrawableIds.LOGEFIED_SHADER));
        this.filterType = filterType;
    }

    @Override
    public void setStrength(int progress) {
        // For example, progress 50 gives 50 * 98 = 4900; dividing by 10000 gives 0.49, and adding
        // 1 gives 1.49.
        super.setStrength(progress);
        // Maps progress 0..100 to 1.0..1.98
        setFloat(strengthLocation,progress * 98 / 10000f + 1f);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        this.iResolutionLocation = GLES20.glGetUniformLocation(this.program, "iResolution");
    }

    @Override
    protected void setUniforms() {
        // Sends (width, height, 1.0), so a 1080 by 1920 output gives (1080, 1920, 1).
        GLES20.glUniform3fv(this.iResolutionLocation, 1, FloatBuffer.wrap(new float[]{this.width, this.height, 1.0f}));
    }

    @Override
    protected void onInitialized() {
        setStrength(strength);
    }

    @Override
    public String getFilterName() {
        return "Logefied";
    }
}
