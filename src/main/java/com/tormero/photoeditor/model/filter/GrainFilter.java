/*
 * Drives a grain fragment shader, read from a raw resource, through two uniforms: strength,
 * derived from an intensity level, and iResolution, taken from the view size. The uniform
 * locations are assigned in onInit. onSizeChanged resends the stored strength along with the new
 * resolution.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Objects;

public class GrainFilter extends IntensityFilter {
    /**
     * Strength is intensity / 8, so level 4 gives 0.5 and level 8 gives 1.
     */
    private float strength;

    private int resolutionLocation;
    private int strengthLocation;
    private final String name = "Grain";

    public GrainFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.grain));
        strength = 0;
    }

    @Override
    public void setIntensity(int intensity) {
        strength = intensity / 8f;
        setFloat(strengthLocation, strength);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setVec3(resolutionLocation, new float[] { width, height, 1f });
        setFloat(strengthLocation, strength);
    }

    @Override
    public boolean isZero() {
        // Zero is judged on the truncated level, so any strength below 1/8 counts as zero.
        return getIntensity() == 0;
    }

    @Override
    public int getIntensity() {
        // Truncates instead of rounding: strength 0.49 gives 3.92, which becomes 3.
        return (int) (strength * 8f);
    }

    @Override
    public int getMinLevel() {
        return 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        strengthLocation = GLES20.glGetUniformLocation(program, "strength");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        GrainFilter that = (GrainFilter) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
