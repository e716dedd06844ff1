/*
 * Adds noise in -0.5..0.5 that depends only on the texture coordinate, scaled by level times 0.3,
 * so the grain is identical on every frame.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: film grain, 0..100.
 */
public class GrainFilter2 extends ShaderAdjustItem {

    public GrainFilter2() {
        super(shader("    float noise = fract(sin(dot(uv, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n    result = color.rgb + vec3(noise * level * 0.3);\n"), 0);
    }
}
