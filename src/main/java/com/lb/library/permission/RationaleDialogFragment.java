package com.lb.library.permission;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lb.library.dialog.CommenMaterialDialog;

/**
 * 请求权限前的说明对话框（平台 Fragment 版），行为同 {@link RationaleDialogFragmentCompat}。
 */
@SuppressWarnings("deprecation")
public class RationaleDialogFragment extends DialogFragment {

    private int requestCode;
    private String[] permissions;
    private CommenMaterialDialog.DialogParams params;

    public static RationaleDialogFragment newInstance(int requestCode, CommenMaterialDialog.DialogParams params, String... permissions) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
        fragment.requestCode = requestCode;
        fragment.permissions = permissions;
        fragment.params = params;
        return fragment;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (params == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        setCancelable(false);
        return RationaleDialogs.create(getActivity(), params, requestCode, permissions);
    }
}
