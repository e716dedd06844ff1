/*
 * Adds half the level to each channel, so at intensity 40 every channel rises by 0.2 before
 * clamping.
 */
package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: brightness, -100..100.
 */
public class BrightnessFilter extends ShaderAdjustItem {

    public BrightnessFilter() {
        super(shader("    result = color.rgb + vec3(level * 0.5);\n"), -100);
    }
}
