package com.tormero.photoeditor.model.filter;

import com.tormero.photoeditor.model.filter.base.Filter;

/**
 * One-tap enhancement: stretches the tones a little, lifts the shadows and adds some colour.
 */
public class AutoFixFilter extends Filter {

    public AutoFixFilter() {
        super(NO_FILTER_VERTEX_SHADER, ShaderAdjustItem.shader(
                "    vec3 stretched = (color.rgb - vec3(0.04)) / 0.92;\n" +
                "    stretched = pow(max(stretched, vec3(0.0)), vec3(0.9));\n" +
                "    float grey = dot(stretched, vec3(0.2125, 0.7154, 0.0721));\n" +
                "    result = mix(vec3(grey), stretched, 1.15);\n"));
    }
}
