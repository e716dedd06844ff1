/*
 * Callback interface whose one method receives a width w and a height h.
 */
package com.lb.library.view;

public interface OnViewSizeChangeListener {
    void onViewSizeChanged(int w, int h);
}
