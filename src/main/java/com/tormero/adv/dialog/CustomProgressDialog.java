/*
 * Keeps at most one loading dialog and one leaving dialog in static fields. Each show method calls
 * dismissAll first, so a new dialog replaces whichever was open. Each dialog is its own dismiss
 * listener, which clears both references once a tracked dialog closes.
 */
package com.tormero.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.lb.library.DebugFlags;
import com.tormero.adv.AdResources;

public class CustomProgressDialog extends Dialog implements DialogInterface.OnDismissListener {
	private static CustomProgressDialog mLeavingDialog;
	/**
	 * Shared by showLoadingDialog and showSmallLoadingDialog, so only one of the two can be
	 * tracked at a time.
	 */
	private static CustomProgressDialog mLoadingDialog;

	/**
	 * With leaving set, the window fills the screen with no dim behind it. Back presses and
	 * outside touches cannot close the dialog.
	 */
	public CustomProgressDialog(Context context, int layout, boolean leaving) {
		super(context, AdResources.StyleResourceIds.progressDialog);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		setContentView(layout);
		if (leaving) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.gravity = Gravity.CENTER;
			params.height = -1;
			params.width = -1;
			params.dimAmount = 0;
			getWindow().setAttributes(params);
		}
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnDismissListener(this);
	}

	/**
	 * Each dismiss has its own try block, so a failure on one dialog still lets the other close,
	 * and both references are cleared even if dismiss throws.
	 */
	public static void dismissAll() {
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			DebugFlags.logError("CustomProgressDialog", e);
		}
		mLoadingDialog = null;
		try {
			if (mLeavingDialog != null) {
				mLeavingDialog.dismiss();
			}
		} catch (Exception e) {
			DebugFlags.logError("CustomProgressDialog", e);
		}
		mLeavingDialog = null;
	}

	/**
	 * Only dialogs whose owner is this Activity are dismissed. Dialogs of other Activities stay
	 * tracked.
	 */
	public static void dismissDialogInActivity(Activity activity) {
		try {
			if (mLoadingDialog != null && mLoadingDialog.getOwnerActivity() == activity) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		} catch (Exception e) {
			DebugFlags.logError("CustomProgressDialog", e);
		}
		try {
			if (mLeavingDialog != null && mLeavingDialog.getOwnerActivity() == activity) {
				mLeavingDialog.dismiss();
				mLeavingDialog = null;
			}
		} catch (Exception e) {
			DebugFlags.logError("CustomProgressDialog", e);
		}
	}

	public static void showLeavingDialog(Context context, boolean randomIcon) {
		dismissAll();
		mLeavingDialog = new CustomProgressDialog(context, randomIcon ? AdResources.LayoutResourceIds.leavingDialogRandomIcon : AdResources.LayoutResourceIds.leavingDialog, true);
		// A non-null context must be an Activity for this cast. When that Activity is finishing,
		// the dialog is created and tracked but not shown.
		if (context != null && !((Activity) context).isFinishing()) {
			mLeavingDialog.show();
		}
	}

	public static void showLoadingDialog(Context context, int icoId) {
		dismissAll();

		// icoId is used as the layout resource, and leaving is true, so this dialog also fills the
		// screen without dimming.
		mLoadingDialog = new CustomProgressDialog(context, icoId, true);
		if (context != null && !((Activity) context).isFinishing()) {
			mLoadingDialog.show();
		}

	}

	public static void showSmallLoadingDialog(Context context) {
		dismissAll();

		mLoadingDialog = new CustomProgressDialog(context, AdResources.LayoutResourceIds.smallLoadingDialog, false);
		if (context != null && !((Activity) context).isFinishing()) {
			mLoadingDialog.show();
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Acts only when this instance is still tracked, so closing an older, replaced dialog
		// leaves the current ones alone.
		if (mLoadingDialog == this || mLeavingDialog == this) {
			dismissAll();
		}
	}
}
