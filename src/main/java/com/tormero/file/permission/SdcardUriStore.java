/*
 * Persists one granted SD card tree id in private shared preferences, read and written through a
 * single shared instance that gets the application from ActivityTracker.
 */
package com.tormero.file.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityTracker;

/**
 * 保存用户授权的SD卡目录树Uri（/tree/之后的部分）
 */
public class SdcardUriStore {

    private static final String PREFS_NAME = "file_sdcard_uri";
    private static final String KEY_TREE_URI = "tree_uri";

    private static volatile SdcardUriStore instance;

    public static SdcardUriStore getInstance() {
        if (instance == null) {
            synchronized (SdcardUriStore.class) {
                if (instance == null) {
                    instance = new SdcardUriStore();
                }
            }
        }
        return instance;
    }

    /**
     * The preferences are fetched from the tracked application on each call, so the instance keeps
     * no context of its own.
     */
    private SharedPreferences getPreferences() {
        return ActivityTracker.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String treeUri) {
        // apply writes to disk in the background, but a later getTreeUri sees the new value at
        // once from memory.
        getPreferences().edit().putString(KEY_TREE_URI, treeUri).apply();
    }

    public String getTreeUri() {
        return getPreferences().getString(KEY_TREE_URI, null);
    }
}
