/*
 * Read-only description of the current look: light or dark, blur, text, background, accent,
 * navigation and divider colors and drawables. BaseTheme gives defaults, and a ThemeProvider hands
 * out the active one.
 */
package com.tormero.base.theme;

import android.graphics.drawable.Drawable;

public interface Theme {

    boolean isLightTheme();

    boolean isBlurEnabled();

    int getPrimaryTextColor();

    int getSecondaryTextColor();

    int getBackgroundColor();

    boolean isAccentEnabled();

    int getAccentColor();

    Drawable getAccentDrawable();

    int getNavigationColor();

    int getNavigationSecondaryColor();

    Drawable getDividerDrawable();

    int getDividerColor();
}
