/*
 * Supplies default values for Theme: a light, non-blurred theme whose text colors come from
 * ThemeColors keyed by isLightTheme, while the accent and navigation colors reuse the same two
 * ThemeColors values keyed by their own enabled flags. Each getter reads its flag on every call,
 * so a subclass that overrides a flag changes the dependent colors too.
 */
package com.tormero.base.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class BaseTheme implements Theme {

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public boolean isBlurEnabled() {
        return false;
    }

    @Override
    public int getPrimaryTextColor() {
        return ThemeColors.getPrimaryColor(isLightTheme());
    }

    @Override
    public int getSecondaryTextColor() {
        return ThemeColors.getSecondaryColor(isLightTheme());
    }

    public int getShadowColor() {
        // A faint translucent shade with alpha 0x0d out of 0xff: black on light themes, white on
        // dark ones.
        return isLightTheme() ? 0x0d000000 : 0x0dffffff;
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getBackgroundColor() {
        // Zero is fully transparent, so getBackgroundDrawable returns a clear drawable unless this
        // is overridden.
        return 0;
    }

    @Override
    public boolean isAccentEnabled() {
        return true;
    }

    @Override
    public int getAccentColor() {
        // With the accent enabled this yields the same value as the light primary text color,
        // near-opaque black; when disabled it yields opaque white.
        return ThemeColors.getPrimaryColor(isAccentEnabled());
    }

    public int getAccentTextColor() {
        return ThemeColors.getSecondaryColor(isAccentEnabled());
    }

    @Override
    public Drawable getAccentDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    public boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public int getNavigationColor() {
        return ThemeColors.getPrimaryColor(isNavigationEnabled());
    }

    @Override
    public int getNavigationSecondaryColor() {
        return ThemeColors.getSecondaryColor(isNavigationEnabled());
    }

    @Override
    public Drawable getDividerDrawable() {
        return new ColorDrawable(Color.WHITE);
    }


    @Override
    public int getDividerColor() {
        return Color.BLUE;
    }
}
