package com.lb.library.configuration;

import android.view.View;

/**
 * Told whether the view is attached to a window.
 */
public interface BottomOverlay {
    void onAttachedChanged(View view, boolean attached);
}
