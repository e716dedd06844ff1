/*
 * Judges lightness by relative luminance; forcing alpha to opaque means a translucent color is
 * judged by its RGB alone.
 */
package com.lb.library;

import androidx.core.graphics.ColorUtils;

public class ColorUtil {

    /**
     * 亮度超过一半算浅色（忽略透明度）。
     */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
    }
}
