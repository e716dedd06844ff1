/*
 * Callback that receives a view with its new width and height.
 */
package com.lb.library.configuration;

import android.view.View;

public interface OnViewSizeChangeListener {
    void onViewSizeChanged(View view, int w, int h);
}
