/*
 * Maps a light flag to ARGB text colors: translucent black for light themes and white for dark
 * ones, with the secondary color more transparent than the primary in both cases.
 */
package com.tormero.base.theme;

public class ThemeColors {

    public static int getPrimaryColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getSecondaryColor(boolean light) {
        return light ? 0x8A000000 : 0xb3ffffff;
    }
}
