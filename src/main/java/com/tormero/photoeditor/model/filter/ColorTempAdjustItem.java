package com.tormero.photoeditor.model.filter;

/**
 * Adjust item: colour temperature, -100 (cool) .. 100 (warm).
 */
public class ColorTempAdjustItem extends ShaderAdjustItem {

    public ColorTempAdjustItem() {
        super(shader("    result = color.rgb + vec3(0.12, 0.04, -0.12) * level;\n"), -100);
    }
}
