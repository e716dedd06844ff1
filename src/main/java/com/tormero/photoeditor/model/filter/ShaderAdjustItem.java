/*
 * Stores one integer level per item, clamped to its range, and pushes level / 100 to the shader's
 * level uniform whenever the level changes, after the program is set up, and on resize. The shader
 * builder wraps each subclass's body, so every item shares the same sampling, clamping and alpha
 * handling.
 */
package com.tormero.photoeditor.model.filter;

import android.opengl.GLES20;

/**
 * Adjust item whose shader reads one float "level": the intensity divided by 100, so -1..1 for a
 * two-sided item and 0..1 otherwise. Intensity 0 leaves the picture unchanged.
 */
public abstract class ShaderAdjustItem extends IntensityFilter {
    private final int minLevel;
    private int level;
    private int levelLocation;

    protected ShaderAdjustItem(String fragmentShader, int minLevel) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.minLevel = minLevel;
    }

    @Override
    public void setIntensity(int intensity) {
        // Clamps to minLevel..100, so 150 becomes 100, and -30 becomes 0 on an item whose minimum
        // is 0; the uniform then gets level / 100, for example 0.5 for 50.
        this.level = Math.max(minLevel, Math.min(100, intensity));
        setFloat(levelLocation, level / 100f);
    }

    @Override
    public int getIntensity() {
        return level;
    }

    @Override
    public boolean isZero() {
        return level == 0;
    }

    @Override
    public int getMinLevel() {
        return minLevel;
    }

    @Override
    protected void onInit() {
        super.onInit();
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // levelLocation is known only after onInit, so a level set earlier is pushed again once
        // the program exists.
        setFloat(levelLocation, level / 100f);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setFloat(levelLocation, level / 100f);
    }

    /** Fragment shader: the given body turns vec4 color into vec3 result, using float level. */
    protected static String shader(String body) {
        // Every body must assign result; the wrapper clamps it to 0..1 and keeps the source alpha.
        return "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float level;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec3 result;\n" +
                body +
                "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
                "}";
    }
}
