/*
 * Averages the four neighbours 0.0015 away in texture coordinates and adds the pixel's difference
 * from that blur times level times 2, so at intensity 100 twice the difference is added.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: sharpen, 0..100.
 */
public class SharpenFilter extends ShaderAdjustItem {

    public SharpenFilter() {
        super(shader("    vec2 step = vec2(0.0015, 0.0015);\n    vec3 blur = (texture2D(inputImageTexture, uv + vec2(step.x, 0.0)).rgb + texture2D(inputImageTexture, uv - vec2(step.x, 0.0)).rgb + texture2D(inputImageTexture, uv + vec2(0.0, step.y)).rgb + texture2D(inputImageTexture, uv - vec2(0.0, step.y)).rgb) * 0.25;\n    result = color.rgb + (color.rgb - blur) * level * 2.0;\n"), 0);
    }
}
