/*
 * Adapts a plain platform Activity to the permission-host contract: requests and rationale checks
 * go through ActivityCompat, and the Activity's platform FragmentManager is handed to the
 * PlatformPermissionHost base, which shows the rationale dialog in it.
 */
package com.lb.library.permission.host;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * Helper for managing permission requests from/for an {@link Activity}.
 *
 */
class ActivityPermissionHost extends PlatformPermissionHost<Activity> {

    public ActivityPermissionHost(Activity host) {
        super(host);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getFragmentManager();
    }

    @Override
    public void doRequestPermissions(int id, String... permissions) {
        ActivityCompat.requestPermissions(getHost(), permissions, id);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    public Context getContext() {
        // The Activity is itself a Context, so it is returned unchanged.
        return getHost();
    }

}
