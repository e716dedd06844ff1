/*
 * Darkens by level times a smoothstep of the distance from the centre: nothing within 0.3, and
 * about 97% at a corner at intensity 100.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: vignette, 0..100.
 */
public class VignetteFilter extends ShaderAdjustItem {

    public VignetteFilter() {
        super(shader("    float dist = distance(uv, vec2(0.5));\n    result = color.rgb * (1.0 - level * smoothstep(0.3, 0.75, dist));\n"), 0);
    }
}
