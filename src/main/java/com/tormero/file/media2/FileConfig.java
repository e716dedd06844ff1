/*
 * Holds one shared set of file-dialog styling values and one cached thread pool for file tasks,
 * both reached through getInstance. The dialog getters return the values the dialogs paint with,
 * and the chained setters overwrite the mutable ones in place, so every dialog built afterwards
 * sees the change. Tasks go in through submit, which returns a Future to wait on or cancel, or
 * through execute, which returns nothing.
 */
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

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile FileConfig instance;

    /**
     * A task may wait on a permission screen, so each task gets its own thread when needed.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Drawable progressDrawable;
    private int accentColor = 0xFF1E88E5;
    private int secondaryTextColor = 0xFF616161;
    private int dividerColor;
    private int iconColor;

    public static FileConfig getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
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

    /**
     * A new GradientDrawable is built on each call, so one dialog changing its background cannot
     * alter another's.
     */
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
        return secondaryTextColor;
    }

    public int getButtonColor() {
        return accentColor;
    }

    /**
     * null keeps the ProgressBar's own drawable.
     */
    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * The setters take the app theme's values, so the file dialogs follow the current theme.
     */
    public FileConfig setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        return this;
    }

    public FileConfig setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public FileConfig setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
        return this;
    }

    public FileConfig setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public FileConfig setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }
}
