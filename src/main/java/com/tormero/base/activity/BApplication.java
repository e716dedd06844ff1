/*
 * Application base that registers itself as the ActivityTracker startup listener during onCreate.
 * Its startup callback initializes StartupHelper.
 */
package com.tormero.base.activity;

import android.app.Application;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.startup.StartupHelper;

public class BApplication extends Application implements ActivityTracker.StartupListener {

    private void killIfReplaced() {
        // When resources are unavailable, the process kills itself before the tracker is
        // initialized.
        if (getResources() == null) {
            if (DebugFlags.enabled) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        killIfReplaced();

        ActivityTracker.getInstance().initialize(this, this);
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        StartupHelper.init();
    }
}
