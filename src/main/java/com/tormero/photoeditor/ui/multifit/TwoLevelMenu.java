/*
 * Holds one container for second-level panels: push adds a view, shows the container and keeps
 * only the latest back listener; pop removes the first child.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.view.ViewGroup;

import com.tormero.photoeditor.model.callback.BackPressListener;

public class TwoLevelMenu {
    private BackPressListener backListener;
    private ViewGroup container;

    public TwoLevelMenu(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    public void push(BackPressListener backPressListener, View view) {
        this.backListener = backPressListener;
        this.container.addView(view);
        this.container.setVisibility(View.VISIBLE);
    }

    public boolean pop() {
        // An empty container means nothing to close, so false lets the caller handle back itself.
        View childAt = this.container.getChildAt(0);
        if (childAt == null) {
            return false;
        }
        if (this.backListener != null) {
            // The listener is kept after pop and stays until the next push replaces it.
            this.backListener.onBackPressed();
        }
        this.container.setVisibility(View.GONE);
        this.container.removeView(childAt);
        return true;
    }
}
