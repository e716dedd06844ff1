/*
 * Drives an edge-glow fragment shader, read from a raw resource, through three uniforms.
 * iResolution comes from the view size, while iTime and offset are both derived from one intensity
 * level. onInit resolves the uniform locations from the linked program. setIntensity and
 * onSizeChanged both resend the stored strength and offset, so the shader keeps them after a
 * resize.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.GlHelper;

import java.util.Objects;

public class EdgeGlowFilter extends IntensityFilter {
    /**
     * Offset grows by 0.015 per level, so intensity 50 gives 0.75 and intensity 0 gives 0.
     */
    private float offset;
    /**
     * Strength is intensity / 100, so level 50 gives 0.5. It is sent to the shader's iTime
     * uniform.
     */
    private float strength;

    private int resolutionLocation;
    private int timeLocation;
    private int offsetLocation;

    private final String name = "EdgeGlow";

    public EdgeGlowFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, AppResources.DrawableIds.edge_glow));
        strength = 0;
        offset = 0;
    }

    @Override
    public void setIntensity(int intensity) {
        strength = intensity / 100f;
        setFloat(timeLocation, strength);
        offset = intensity == 0 ? 0 : 0.015f * intensity;
        setFloat(offsetLocation, offset);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setVec3(resolutionLocation, new float[] { width, height, 1f });
        setFloat(timeLocation, strength);
        setFloat(offsetLocation, offset);
    }

    @Override
    public boolean isZero() {
        // Only strength is checked, because offset is zero exactly when strength is.
        return this.strength == 0;
    }

    /**
     * Inverts setIntensity and rounds to the nearest level, so strength 0.5 returns 50.
     */
    @Override
    public int getIntensity() {
        return Math.round(strength * 100f);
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
        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        EdgeGlowFilter that = (EdgeGlowFilter) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
