/*
 * Holds the immutable result of a permission check: a wrapper level, a display title, a request
 * code and a bit level. The three factories differ in how much they derive. ofType builds its
 * title from the Application held by ActivityTracker, so it needs the tracker to have one.
 */
package com.tormero.gallery.module.permission;

import android.app.Application;

import com.lb.library.ActivityTracker;

public class PermissionState {

    private final int wrapperLevel;
    private final String title;
    private final int requestCode;
    private final int level;

    private PermissionState(int wrapperLevel, String title, int requestCode, int level) {
        this.wrapperLevel = wrapperLevel;
        this.title = title;
        this.requestCode = requestCode;
        this.level = level;
    }

    /**
     * A plain state for one type: wrapper level 0, with both request code and level set to the
     * type.
     */
    public static PermissionState ofType(int level) {
        Application application = ActivityTracker.getInstance().getApplication();
        return new PermissionState(0, PermissionAdapter.getPermissionDescription(application, level), level, level);
    }

    public static PermissionState ofTypeAndTitle(int wrapperLevel, String title, int requestCode) {
        // The request code doubles as the level, so this factory suits states for a single type.
        return new PermissionState(wrapperLevel, title, requestCode, requestCode);
    }

    public static PermissionState ofFull(int wrapperLevel, String title, int requestCode, int level) {
        return new PermissionState(wrapperLevel, title, requestCode, level);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the wrapper level, not the level or the request code.
     */
    public int getType() {
        return wrapperLevel;
    }

    public String getTitle() {
        return title;
    }
}
