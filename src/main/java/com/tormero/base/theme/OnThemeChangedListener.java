/*
 * Callback that ThemeManager.notifyThemeChanged invokes on each registered listener, passing the
 * new theme.
 */
package com.tormero.base.theme;

public interface OnThemeChangedListener {

    void onThemeChanged(Theme theme);
}
