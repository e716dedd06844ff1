/*
 * Samples red shifted right and blue shifted left by level times 0.02 of the width, so at
 * intensity 100 the channels move 2% apart each way.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: colour channel split, 0..100.
 */
public class GlitchBaseFilter extends ShaderAdjustItem {

    public GlitchBaseFilter() {
        super(shader("    float shift = level * 0.02;\n    result = vec3(texture2D(inputImageTexture, uv + vec2(shift, 0.0)).r, color.g, texture2D(inputImageTexture, uv - vec2(shift, 0.0)).b);\n"), 0);
    }
}
