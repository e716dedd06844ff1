/*
 * Base of a family of adapters that let one permission flow run against different Android hosts.
 * The static factories pick an adapter by API level and host type. requestPermissions asks the
 * subclass, permission by permission, whether a rationale is needed; if any is, it calls
 * showRationale with the dialog parameters, otherwise doRequestPermissions with the same request
 * id. Subclasses supply those operations and getContext.
 */
package com.lb.library.permission.host;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.dialog.CommenMaterialDialog;

abstract public class PermissionHost<T> {

    /**
     * The Activity or Fragment every operation delegates to, fixed at construction.
     */
    private T host;

    public PermissionHost(T host) {
        this.host = host;
    }

    /**
     * Below Build.VERSION_CODES.M the legacy host is returned whatever the activity type.
     * Otherwise an AppCompatActivity gets the androidx-backed host and any other Activity the
     * platform one; the AppCompatActivity test has to come first because an AppCompatActivity is
     * also an Activity.
     */
    public static PermissionHost<? extends Activity> forActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new AppCompatActivityPermissionHost((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHost(activity);
        }
    }

    public static PermissionHost<Fragment> forFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost<>(fragment);
        } else {
            return new FragmentPermissionHost(fragment);
        }
    }

    public static PermissionHost<androidx.fragment.app.Fragment> forSupportFragment(androidx.fragment.app.Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost<>(fragment);
        } else {
            return new SupportFragmentPermissionHost(fragment);
        }
    }

    // Shows the rationale first if any permission needs one, otherwise requests directly.
    public void requestPermissions(int id, CommenMaterialDialog.DialogParams params, String... permissions) {
        if (anyShouldShowRationale(permissions)) {
            showRationale(id, params, permissions);
        } else {
            doRequestPermissions(id, permissions);
        }
    }

    private boolean anyShouldShowRationale(String... permissions) {
        for (String perm : permissions) {
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public abstract void showRationale(int id, CommenMaterialDialog.DialogParams params, String... permissions);

    public abstract void doRequestPermissions(int id, String... permissions);

    public abstract boolean shouldShowRequestPermissionRationale(String permission);

    public abstract Context getContext();

    public T getHost() {
        return host;
    }
}
