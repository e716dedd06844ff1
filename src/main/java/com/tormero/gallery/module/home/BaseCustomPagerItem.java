/*
 * Base class for home pager pages. On attach it caches the title view returned by the overridable
 * getOperationTitleView and then calls load(). It also offers a rename-album dialog that checks
 * the typed name, passes it to ImageActions.renameAlbumAsync, and leaves select mode when that
 * call returns true. isInEdit, onClick and stopSelectModel are empty defaults for subclasses to
 * override.
 */
package com.tormero.gallery.module.home;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.dialog.EditTextDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.util.ImageActions;

public abstract class BaseCustomPagerItem extends BaseCustomPagerItem2 implements View.OnClickListener {
	protected View mOperationTitleView;

	public BaseCustomPagerItem(BaseActivity act) {
		super(act);
	}

	@Override
	public void attachToParent(ViewGroup parent) {
		super.attachToParent(parent);
		// The view comes through the overridable getter, so a subclass override decides what is
		// cached here. It is cached before load() runs.
		mOperationTitleView = getOperationTitleView();
		load();
	}

	public View getOperationTitleView() {
		return this.mOperationTitleView;
	}

	public boolean isInEdit() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public void showEditDialog(final GroupEntity group) {
		EditTextDialog dialog = new EditTextDialog(this.mActivity, new EditTextDialog.EditTextListener() {
			@Override
			public void onConfirm(Dialog dialog, String result) {
				// A blank or whitespace-only name shows a hint toast and keeps the dialog open.
				// The trim is used only for this check; the untrimmed text is passed on.
				if (TextUtils.isEmpty(result.trim())) {
					ToastUtils.showShort(mActivity, R.string.new_album_name);
					return;
				}
				if (ImageActions.renameAlbumAsync(group, result)) {
					// The dialog is dismissed whether the rename returns true or false; only
					// select mode depends on the result.
					stopSelectModel();
				}
				dialog.dismiss();
			}

			@Override
			public void onInit(EditText editText) {
				editText.setText(group.getBucketName());
				editText.setSelectAllOnFocus(true);
				editText.setHighlightColor(mActivity.getResources().getColor(R.color.app_click_color));
				KeyboardUtils.showSoftInput(editText, mActivity);
			}
		});
		// An exception from show() is caught and only printed, so a failed show leaves no dialog
		// and does not crash.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopSelectModel() {
	}
}
