package com.tormero.beautycam;

import com.tormero.camera.activity.base.App;

/**
 * The app as the tests start it: App, except that an uncaught exception on a background thread is
 * printed instead of ending the whole test JVM through App's CrashHandler.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
