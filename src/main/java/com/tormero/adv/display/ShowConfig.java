package com.tormero.adv.display;

import android.app.Activity;
import android.view.Window;

/**
 * Options for displaying an ad: whether it can be cancelled or dismissed, a callback, and a hook
 * that receives the activity and window.
 */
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

    public WindowAttacher getWindowAttacher() {
        return windowAttacher;
    }

    public interface WindowAttacher {

        void attach(Activity activity, Window window);
    }
}
