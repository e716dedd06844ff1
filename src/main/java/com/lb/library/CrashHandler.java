/*
 * Process-wide singleton that, after init, becomes the default uncaught exception handler. It
 * optionally saves the stack trace through CrashLogSaver and then kills the process. Any handler
 * installed earlier is replaced, not called.
 */
package com.lb.library;

import android.content.Context;
import android.os.Process;

import com.lb.library.log.CrashLogSaver;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CrashHandler instance;
    private Context appContext;
    private boolean logEnabled;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public void init(Context context) {
        init(context, DebugFlags.enabled);
    }

    public void init(Context context, boolean enableDataSave) {
        logEnabled = enableDataSave;
        // The application context is kept so the handler doesn't hold on to an Activity.
        appContext = context.getApplicationContext();
        // 设置该 CrashHandler 为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // With saving disabled or no throwable, the process ends at once and nothing is written.
        if (!logEnabled || ex == null) {
            killProcess();
            return;
        }

        String content = ExceptionUtil.getStackTrace(ex);
        // Without a prior init, appContext is null and the trace is skipped, but the process is
        // still killed.
        if (appContext != null && content != null) {
            CrashLogSaver.save(appContext, content);
        }
        killProcess();
    }
}
