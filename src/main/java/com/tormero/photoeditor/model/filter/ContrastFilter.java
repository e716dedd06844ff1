/*
 * Scales each channel's distance from mid-grey by 1 + level: -100 gives flat grey 0.5, and 100
 * doubles the distance.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: contrast, -100..100.
 */
public class ContrastFilter extends ShaderAdjustItem {

    public ContrastFilter() {
        super(shader("    result = (color.rgb - vec3(0.5)) * (1.0 + level) + vec3(0.5);\n"), -100);
    }
}
