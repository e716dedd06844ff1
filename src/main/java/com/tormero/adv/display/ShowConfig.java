/*
 * Carries display options for an ad screen: cancel and dismiss flags, a callback and an optional
 * window hook, each set through chained setters that return this and read back through getters.
 */
package com.tormero.adv.display;

import android.app.Activity;
import android.view.Window;

public class ShowConfig {
    private WindowAttacher windowAttacher;
    private boolean canCancel, canDismiss;
    private Runnable callback;

    public Runnable getCallback() {
        return callback;
    }

    public boolean isCanDismiss() {
        return canDismiss;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public ShowConfig setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public ShowConfig setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
        return this;
    }

    public ShowConfig setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        return this;
    }

    public ShowConfig setWindowAttacher(WindowAttacher windowAttacher) {
        this.windowAttacher = windowAttacher;
        return this;
    }

    public WindowAttacher getWindowAttacher() {
        return windowAttacher;
    }

    /**
     * Hook handed the activity and its Window, so the caller can adjust the window of the shown
     * screen.
     */
    public interface WindowAttacher {

        void attach(Activity activity, Window window);
    }
}
