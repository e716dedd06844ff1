/*
 * Starts the system folder picker for a document-tree grant and keeps a shared, lock-guarded list
 * of registered activities.
 */
package com.tormero.file.permission;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件授权入口：打开系统的目录选择器，并记录当前打开的授权对话框
 */
public class FileAccessManager {

    private static volatile FileAccessManager instance;

    /**
     * Guarded by its own monitor; registerActivity skips an activity already in the list, so each
     * appears at most once.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static FileAccessManager getInstance() {
        if (instance == null) {
            synchronized (FileAccessManager.class) {
                if (instance == null) {
                    instance = new FileAccessManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开SAF目录选择器，结果在onActivityResult(requestCode)中返回
     */
    public static void requestDocumentTree(Activity activity, int requestCode) {
        // No starting folder is set, so the picker opens wherever the system chooses.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, requestCode);
    }

    public void registerActivity(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public void unregisterActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
