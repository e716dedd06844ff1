/*
 * Applies one fixed colour grade in a fragment shader: subclasses pass brightness, contrast,
 * saturation and an RGB tint to the constructor, onInit looks up their uniform locations in the
 * linked program, onInitialized uploads the values, and setStrength turns a 0..100 percentage into
 * the shader's 0..1 blend between the original and the graded pixel.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;

/**
 * Colour look of the effect lists: brightness, contrast, saturation and a colour tint, mixed into
 * the image by strength (0..100).
 */
public abstract class ToneFilter extends Filter {
    /**
     * Per pixel: add brightness, stretch around mid-grey 0.5 by contrast, mix with luminance by
     * saturation, multiply by tint, clamp to 0..1, then blend with the source by strength, keeping
     * alpha. Example: grey 0.5 with brightness 0.05 and contrast 1.10 gives (0.55 - 0.5) * 1.10 +
     * 0.5 = 0.555.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float strength;\n" +
            "uniform float brightness;\n" +
            "uniform float contrast;\n" +
            "uniform float saturation;\n" +
            "uniform vec3 tint;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 tone = color.rgb + vec3(brightness);\n" +
            "    tone = (tone - vec3(0.5)) * contrast + vec3(0.5);\n" +
            "    float luminance = dot(tone, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    tone = mix(vec3(luminance), tone, saturation) * tint;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, clamp(tone, 0.0, 1.0), strength), color.a);\n" +
            "}";

    /**
     * Fixed per subclass at construction; reach the shader only in onInitialized.
     */
    private final float brightness;
    private final float contrast;
    private final float saturation;
    private final float[] tint;
    /**
     * Uniform locations, valid only after onInit has queried the built program.
     */
    private int brightnessLocation;
    private int contrastLocation;
    private int saturationLocation;
    private int tintLocation;

    protected ToneFilter(int id, float brightness, float contrast, float saturation, float tintRed, float tintGreen, float tintBlue) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.id = id;
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.tint = new float[]{tintRed, tintGreen, tintBlue};
    }

    @Override
    protected void onInit() {
        // super.onInit must run first so getProgram returns the program whose uniforms are queried
        // below.
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setFloat(brightnessLocation, brightness);
        setFloat(contrastLocation, contrast);
        setFloat(saturationLocation, saturation);
        setFloatVec3(tintLocation, tint);
        // Routes the current strength through setStrength so the strength uniform receives its
        // 0..1 form.
        setStrength(strength);
    }

    @Override
    public void setStrength(int strength) {
        super.setStrength(strength);
        // The shader expects 0..1: strength 75 becomes 0.75, 0 shows the untouched image and 100
        // the full grade.
        setFloat(strengthLocation, strength / 100f);
    }
}
