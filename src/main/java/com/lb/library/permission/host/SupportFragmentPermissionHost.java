/*
 * Adapts an androidx Fragment to the permission-host contract: requests and rationale checks are
 * delegated to the Fragment, and its child FragmentManager receives the compat rationale dialog
 * shown by SupportPermissionHost, so the dialog lives inside this Fragment.
 */
package com.lb.library.permission.host;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helper for managing runtime permission requests from/for an {@link Fragment}.
 *
 */
class SupportFragmentPermissionHost extends SupportPermissionHost<Fragment> {

    public SupportFragmentPermissionHost(Fragment host) {
        super(host);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getChildFragmentManager();
    }

    @Override
    public void doRequestPermissions(int id, String... permissions) {
        getHost().requestPermissions(permissions, id);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public Context getContext() {
        // The hosting Activity serves as the Context; it is null while the Fragment is detached.
        return getHost().getActivity();
    }
}
