/*
 * Adapts an AppCompatActivity to the permission-host contract on the androidx side: requests and
 * rationale checks go through ActivityCompat. getFragmentManager returns the support manager, in
 * which SupportPermissionHost shows the compat rationale dialog.
 */
package com.lb.library.permission.host;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

/**
 * Helper for managing runtime permission requests from/for an {@link AppCompatActivity}.
 *
 */
class AppCompatActivityPermissionHost extends SupportPermissionHost<AppCompatActivity> {

    public AppCompatActivityPermissionHost(AppCompatActivity host) {
        super(host);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // The base class declares an androidx FragmentManager, so the support manager is returned
        // here rather than the platform one.
        return getHost().getSupportFragmentManager();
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
        return getHost();
    }

}
