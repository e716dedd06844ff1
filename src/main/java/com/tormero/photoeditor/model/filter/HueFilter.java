/*
 * Mixes away from grey with weight 1 + level: -100 gives pure grey, and 100 doubles each channel's
 * distance from grey.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: saturation, -100..100.
 */
public class HueFilter extends ShaderAdjustItem {

    public HueFilter() {
        super(shader("    float grey = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n    result = mix(vec3(grey), color.rgb, 1.0 + level);\n"), -100);
    }
}
