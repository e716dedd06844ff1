/*
 * Hosts sub-panels in a ViewGroup: attach adds a view, records its back listener and shows the
 * container, while detach removes the first child, notifies the listener and hides the container.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewGroup;

import com.tormero.photoeditor.model.callback.BackPressListener;

public class ViewContainer {
    private ViewGroup container;
    private BackPressListener backListener;

    public ViewContainer(ViewGroup container) {
        this.container = container;
    }

    public void attach(BackPressListener backPressListener, View content) {
        this.backListener = backPressListener;
        container.addView(content);
        container.setVisibility(View.VISIBLE);
    }

    public boolean detach() {
        // Only the first child is checked; an empty container returns false so callers can handle
        // back themselves.
        View child = container.getChildAt(0);
        if (child != null) {
            if (backListener != null) {
                // The listener runs before the view is removed and the container hidden.
                backListener.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(child);
            return true;
        }
        return false;
    }
}
