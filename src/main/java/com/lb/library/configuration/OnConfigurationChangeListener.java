package com.lb.library.configuration;

import android.content.res.Configuration;

/**
 * Receives the view's new configuration after each configuration change.
 */
public interface OnConfigurationChangeListener {
    void onViewConfigurationChanged(Configuration newConfig);
}
