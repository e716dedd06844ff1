/*
 * Process-wide holder of the active ThemeProvider and a set of theme-change listeners. getTheme
 * and applyTheme go through ensureProvider, which lazily installs a DefaultThemeProvider if
 * setProvider has not run first. setProvider with override false fills only an empty slot, so it
 * loses to any provider already installed, including the lazy default. applyTheme gives the theme
 * to the provider on the main thread, posting there when called from another thread; listeners
 * hear of a change only when notifyThemeChanged is called.
 */
package com.tormero.base.theme;

import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;

import java.util.HashSet;
import java.util.Set;

public class ThemeManager {

    private static volatile ThemeManager instance;

    private volatile ThemeProvider provider;

    private final Set<OnThemeChangedListener> listeners = new HashSet<>();

    /**
     * Zero-length array used only as a monitor for creating and replacing the provider.
     */
    private final byte[] lock = new byte[0];

    private ThemeManager() {

    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null)
                    instance = new ThemeManager();
            }
        }
        return instance;
    }

    public Theme getTheme() {
        return ensureProvider().getTheme();
    }

    private ThemeProvider ensureProvider() {
        if (provider == null) {
            synchronized (lock) {
                if (provider == null) {
                    provider = new DefaultThemeProvider();
                }
            }
        }
        return provider;
    }

    public void applyTheme(final Theme theme) {
        ensureProvider();
        if (BackgroundExecutor.isMainThread()) {
            provider.setTheme(theme);
        } else {
            // The Runnable reads the provider field when it runs, so a provider swapped in before
            // then is the one that receives the theme.
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    provider.setTheme(theme);
                }
            });
        }
    }

    public void setProvider(ThemeProvider provider, boolean override) {
        synchronized (lock) {
            if (override || this.provider == null) {
                this.provider = provider;
            }
        }
    }

    public void addListener(OnThemeChangedListener listener) {
        listeners.add(listener);
    }

    public ThemeProvider getProvider() {
        // Unlike getTheme, this does not create the default provider, so it returns null until a
        // provider is set or a theme is first read.
        return provider;
    }

    public void notifyThemeChanged(Theme theme) {
        // Listeners are kept in a HashSet, so a listener added twice is called once and the call
        // order is unspecified.
        for (OnThemeChangedListener listener : listeners) {
            listener.onThemeChanged(theme);
        }
    }

    public void removeListener(OnThemeChangedListener listener) {
        listeners.remove(listener);
    }
}
