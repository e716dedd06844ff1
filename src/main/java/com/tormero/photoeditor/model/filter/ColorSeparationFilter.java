/*
 * Drives a fragment shader, read from a raw resource, through two uniforms: iTime, derived from an
 * integer intensity, and iResolution, taken from the view size. The uniform locations are assigned
 * in onInit from the linked program. setIntensity and onSizeChanged both push the stored time, so
 * a level set before the size is known still reaches the shader on the next resize.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Objects;

public class ColorSeparationFilter extends IntensityFilter {
    /**
     * Shader time value: intensity 100 gives PI * 100 / 200, about 1.5708. Intensity 0 gives
     * exactly 0, which is what isZero tests.
     */
    private float time;

    private int resolutionLocation;
    private int timeLocation;
    private final String name = "ColorSeparation";

    public ColorSeparationFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.color_separation));
        time = 0;
    }

    @Override
    public void setIntensity(int intensity) {
        this.time = (float) (Math.PI * intensity / 200.0);
        setFloat(timeLocation, time);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The third component is fixed at 1 because the uniform is sent as a vec3.
        setVec3(resolutionLocation, new float[] { width, height, 1f });
        setFloat(timeLocation, time);
    }

    @Override
    public boolean isZero() {
        return this.time == 0;
    }

    /**
     * Inverts setIntensity and rounds to the nearest level.
     */
    @Override
    public int getIntensity() {
        // For time 1.5708 this gives 200 * 1.5708 / PI, which rounds to 100.
        return (int) Math.round(200f * this.time / Math.PI);
    }

    @Override
    public int getMinLevel() {
        return 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        ColorSeparationFilter that = (ColorSeparationFilter) o;
        // Every instance carries the same constant name, so once the class check passes, equality
        // rests on super.equals.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
