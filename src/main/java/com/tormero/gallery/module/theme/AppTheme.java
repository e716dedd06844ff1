/*
 * Each colour and flag that BaseTheme asks for is derived from the single dark flag, which is
 * fixed at construction. One accent colour serves both palettes and is reused for dividers,
 * progress, refresh and the selected tab. Changing getAccentColor therefore recolours all of them.
 */
package com.tormero.gallery.module.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tormero.base.theme.BaseTheme;

/**
 * The gallery's theme: a day (light) or night (dark) palette.
 */
public class AppTheme extends BaseTheme {

    private final boolean dark;

    public AppTheme(boolean dark) {
        this.dark = dark;
    }

    /**
     * This is the same flag that isLightTheme inverts; callers can use either.
     */
    public boolean isDark() {
        return dark;
    }

    @Override
    public boolean isLightTheme() {
        return !dark;
    }

    /** Read as "dark": the toolbar's dark popup style and light navigation bar icons. */
    @Override
    public boolean isBlurEnabled() {
        return dark;
    }

    /** Read as "light status bar" (dark icons). */
    @Override
    public boolean isAccentEnabled() {
        return !dark;
    }

    /** The dialogs' background, under primary-coloured text. */
    @Override
    public Drawable getAccentDrawable() {
        // Each call builds a new ColorDrawable, so no caller shares a drawable instance with
        // another.
        return new ColorDrawable(dark ? 0xff2a2a2a : Color.WHITE);
    }

    @Override
    public int getBackgroundColor() {
        return dark ? 0xff121212 : 0xffffffff;
    }

    @Override
    public int getAccentColor() {
        return 0xff2f80ed;
    }

    @Override
    public int getDividerColor() {
        return getAccentColor();
    }

    /**
     * The text colour comes from BaseTheme's getPrimaryTextColor, not from this class's palette.
     */
    public int getTextColor() {
        return getPrimaryTextColor();
    }

    public int getIconColor() {
        return dark ? Color.WHITE : 0xff333333;
    }

    public int getProgressColor() {
        return getAccentColor();
    }

    public int getRefreshColor() {
        return getAccentColor();
    }

    public int getTabSelectedColor() {
        return getAccentColor();
    }

    public int getTabUnselectedColor() {
        // The unselected tab reuses the secondary text colour, so only the selected tab takes the
        // accent.
        return getSecondaryTextColor();
    }

    /**
     * The navigation bar follows getBackgroundColor, so it matches the page background in both
     * modes.
     */
    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    public Drawable getPopupBackground() {
        return new ColorDrawable(dark ? 0xff2a2a2a : 0xffffffff);
    }
}
