/*
 * Fallback provider that ThemeManager creates when none is set; it returns one fixed DefaultTheme
 * and ignores setTheme.
 */
package com.tormero.base.theme;

class DefaultThemeProvider implements ThemeProvider {

    private final Theme theme;

    public DefaultThemeProvider() {
        this.theme = new DefaultTheme();
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    @Override
    public void setTheme(Theme theme) {
    }
}
