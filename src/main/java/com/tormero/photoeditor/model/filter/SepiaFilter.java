/*
 * Blends linearly from the original at level 0 to the full sepia mix at level 1 (intensity 100);
 * values above 1 are clamped by the shader wrapper.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: sepia tone, 0..100.
 */
public class SepiaFilter extends ShaderAdjustItem {

    public SepiaFilter() {
        super(shader("    vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)), dot(color.rgb, vec3(0.349, 0.686, 0.168)), dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n    result = mix(color.rgb, sepia, level);\n"), 0);
    }
}
