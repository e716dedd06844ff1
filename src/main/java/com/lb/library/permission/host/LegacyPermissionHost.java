/*
 * Host chosen by the PermissionHost factories below API 23 for activities and both kinds of
 * fragment. Its rationale check always reports false, so requestPermissions goes straight to
 * doRequestPermissions, which throws, as showRationale does too; getContext is the only method
 * that returns a result.
 */
package com.lb.library.permission.host;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lb.library.dialog.CommenMaterialDialog;

class LegacyPermissionHost<T> extends PermissionHost<T> {

    public LegacyPermissionHost(T host) {
        super(host);
    }

    @Override
    public void showRationale(int id, CommenMaterialDialog.DialogParams params, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public void doRequestPermissions(int id, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Returning false makes requestPermissions skip the rationale and go straight to
        // doRequestPermissions, which throws here.
        return false;
    }

    @Override
    public Context getContext() {
        // The host kind is resolved at runtime because T is unbounded; any host other than an
        // Activity, an androidx Fragment or a platform Fragment throws.
        if (getHost() instanceof Activity) {
            return (Activity) getHost();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getContext();
        } else if (getHost() instanceof android.app.Fragment) {
            return ((android.app.Fragment) getHost()).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }
}
