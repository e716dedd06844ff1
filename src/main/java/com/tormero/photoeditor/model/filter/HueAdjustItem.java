/*
 * Turns the two colour axes given by the YIQ-named matrices around the first component by level
 * times pi, so -100..100 maps to -180..180 degrees while that first component stays unchanged.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: hue turn, -100..100 for -180..180 degrees.
 */
public class HueAdjustItem extends ShaderAdjustItem {

    public HueAdjustItem() {
        super(shader("    const mat3 toYiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n    const mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n    vec3 yiq = toYiq * color.rgb;\n    float angle = level * 3.14159265;\n    float c = cos(angle);\n    float s = sin(angle);\n    yiq = vec3(yiq.x, yiq.y * c - yiq.z * s, yiq.y * s + yiq.z * c);\n    result = toRgb * yiq;\n"), -100);
    }
}
