/*
 * Source of the active Theme; ThemeManager.applyTheme passes new themes to setTheme on the main
 * thread.
 */
package com.tormero.base.theme;

public interface ThemeProvider {

    Theme getTheme();

    void setTheme(Theme theme);
}
