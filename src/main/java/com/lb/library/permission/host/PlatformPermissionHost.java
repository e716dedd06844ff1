/*
 * Shows the rationale for platform hosts as a RationaleDialogFragment in the FragmentManager each
 * subclass supplies, tagged so that a second request while one dialog is present is ignored
 * instead of stacking dialogs.
 */
package com.lb.library.permission.host;

import android.app.FragmentManager;
import android.util.Log;

import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.RationaleDialogFragment;

public abstract class PlatformPermissionHost<T> extends PermissionHost<T> {

	public PlatformPermissionHost(T host) {
		super(host);
	}

	public abstract FragmentManager getFragmentManager();

	@Override
	public void showRationale(int id, CommenMaterialDialog.DialogParams params, String... permissions) {

		FragmentManager fm = getFragmentManager();
		// This lookup tag and the tag the dialog is added under below must stay equal for the
		// duplicate check to work.
		if (fm.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
			Log.d("BFPermissionsHelper", "Found existing fragment, not showing rationale.");
			return;
		}

		RationaleDialogFragment.newInstance(id, params, permissions)
		        .showAllowingStateLoss(fm, "RationaleDialogFragment");
	}
}
