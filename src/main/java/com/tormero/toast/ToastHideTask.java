/*
 * Runnable posted on the toast view that detaches the view from its parent when the display time
 * ends; ToastShower keeps one per view in a view tag, so it can be cancelled and posted again.
 */
package com.tormero.toast;

import android.widget.TextView;

import com.lb.library.ViewBackgroundUtil;

public class ToastHideTask implements Runnable {
    private final TextView view;

    public ToastHideTask(TextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewBackgroundUtil.removeFromParent(view);
    }
}
