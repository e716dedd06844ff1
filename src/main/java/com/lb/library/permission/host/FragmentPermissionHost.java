/*
 * Adapts a platform Fragment to the permission-host contract: requests and rationale checks are
 * delegated to the Fragment itself, and its child FragmentManager receives the rationale dialog
 * shown by the PlatformPermissionHost base, so the dialog lives inside this Fragment.
 */
package com.lb.library.permission.host;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

/**
 * Helper for managing runtime permission requests from/for an {@link Fragment}.
 *
 */
class FragmentPermissionHost extends PlatformPermissionHost<Fragment> {

    public FragmentPermissionHost(Fragment host) {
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
