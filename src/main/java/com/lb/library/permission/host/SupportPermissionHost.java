/*
 * The androidx counterpart of PlatformPermissionHost: shows the rationale as a
 * RationaleDialogFragmentCompat in the subclass's support FragmentManager and skips the request
 * when a dialog under the same tag already exists.
 */
package com.lb.library.permission.host;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.RationaleDialogFragmentCompat;

public abstract class SupportPermissionHost<T> extends PermissionHost<T> {

	public SupportPermissionHost(T host) {
		super(host);
	}

	public abstract FragmentManager getFragmentManager();

	@Override
	public void showRationale(int id, CommenMaterialDialog.DialogParams params, String... permissions) {

		FragmentManager manager = getFragmentManager();
		// This tag and the one passed to showAllowingStateLoss below must match for the duplicate
		// check to work.
		if (manager.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleDialogFragmentCompat) {
			Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
			return;
		}
		RationaleDialogFragmentCompat.newInstance(id, params, permissions)
		        .showAllowingStateLoss(manager, "RationaleDialogFragmentCompat");
	}

}
