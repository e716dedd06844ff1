package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Forwards configuration changes to at most one listener. A setter replaces the earlier listener,
 * and null stops the callbacks.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    private OnConfigurationChangeListener mOnConfigurationChangeListener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mOnConfigurationChangeListener != null) {
            mOnConfigurationChangeListener.onViewConfigurationChanged(newConfig);
        }
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener onViewConfigurationChangeListener) {
        mOnConfigurationChangeListener = onViewConfigurationChangeListener;
    }
}
