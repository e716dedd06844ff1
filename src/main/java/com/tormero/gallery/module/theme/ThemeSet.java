/*
 * Acts as the ThemeProvider, owning exactly one day and one night AppTheme. It does not store the
 * current theme; getTheme derives it from the AppPrefs night-mode preference on each call.
 * Identity comparisons against these two fields therefore hold.
 */
package com.tormero.gallery.module.theme;

import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.base.theme.ThemeProvider;
import com.tormero.gallery.util.AppPrefs;

/**
 * The app's theme provider: the day and night themes, the current one kept in AppPrefs.
 */
public class ThemeSet implements ThemeProvider {

    private final AppTheme dayTheme = new AppTheme(false);
    private final AppTheme nightTheme = new AppTheme(true);

    public AppTheme getDayTheme() {
        return dayTheme;
    }

    public AppTheme getNightTheme() {
        return nightTheme;
    }

    @Override
    public Theme getTheme() {
        return AppPrefs.getInstance().isNightMode() ? nightTheme : dayTheme;
    }

    @Override
    public void setTheme(Theme theme) {
        // The flag is true for every theme except this night instance, including any foreign
        // Theme.
        AppPrefs.getInstance().setDayNight(theme != nightTheme);
        // Listeners receive what getTheme reads back from the preferences, not the argument
        // itself.
        ThemeManager.getInstance().notifyThemeChanged(getTheme());
    }
}
