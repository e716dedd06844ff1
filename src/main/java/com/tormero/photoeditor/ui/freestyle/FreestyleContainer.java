/*
 * Shows menu sub-panels inside a ViewGroup and remembers the listener from the latest attach, so
 * closing a panel can notify it.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.view.ViewGroup;

import com.tormero.photoeditor.model.callback.BackPressListener;

/**
 * @desc: 拼图UI容器
 */
public class FreestyleContainer {

    private ViewGroup container;
    private BackPressListener listener;

    public FreestyleContainer(ViewGroup container) {
        this.container = container;
    }

    public void attach(BackPressListener listener, View view) {
        this.listener = listener;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Notifies that listener, hides the group and removes its first child; when the group is empty
     * it does nothing and returns false.
     */
    public boolean removeCurrent() {
        View view = container.getChildAt(0);
        if (view != null) {
            if (listener != null) {
                listener.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return true;
        }
        return false;
    }
}
