/*
 * Wraps a MainActivity so that running this Runnable passes that same activity to AndroidUtil.end.
 */
package com.tormero.camera.activity;

import com.lb.library.AndroidUtil;

class ActivityEndRunnable implements Runnable {
    final MainActivity activity;

    ActivityEndRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AndroidUtil.end(activity);
    }
}
