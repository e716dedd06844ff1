package com.tormero.file.media2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 文件模块配置：对话框外观与执行文件任务的线程
 */
public class FileConfig {

    private static volatile FileConfig instance;

    /**
     * A task may wait on a permission screen, so each task gets its own thread when needed.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static FileConfig getInstance() {
        if (instance == null) {
            synchronized (FileConfig.class) {
                if (instance == null) {
                    instance = new FileConfig();
                }
            }
        }
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Drawable getDialogBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(24f);
        return drawable;
    }

    public int getTitleColor() {
        return 0xFF212121;
    }

    public int getContentColor() {
        return 0xFF616161;
    }

    public int getButtonColor() {
        return 0xFF1E88E5;
    }

    /**
     * null keeps the ProgressBar's own drawable.
     */
    public Drawable getProgressDrawable() {
        return null;
    }
}
