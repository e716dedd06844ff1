package com.lb.library.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.dialog.CommenMaterialDialog;

import java.util.Arrays;

/**
 * 请求权限前的说明对话框（androidx 版）。确定后发起系统请求，取消则按拒绝回调 {@link PermissionUtil.PermissionCallbacks}。
 */
public class RationaleDialogFragmentCompat extends DialogFragment {

    private int requestCode;
    private String[] permissions;
    private CommenMaterialDialog.DialogParams params;

    public static RationaleDialogFragmentCompat newInstance(int requestCode, CommenMaterialDialog.DialogParams params, String... permissions) {
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.requestCode = requestCode;
        fragment.permissions = permissions;
        fragment.params = params;
        return fragment;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (params == null) {
            // 重建时参数已丢失，不再显示。
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        setCancelable(false);
        return RationaleDialogs.create(requireActivity(), params, requestCode, permissions);
    }
}

/**
 * 两种说明对话框共用的部分。
 */
class RationaleDialogs {

    static Dialog create(final Activity activity, CommenMaterialDialog.DialogParams params, final int requestCode, final String[] permissions) {
        if (params.message == null) {
            params.message = activity.getString(com.lb.library.R.string.permission_rationale_message);
        }
        if (params.positiveText == null) {
            params.positiveText = activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(android.R.string.cancel);
        }
        params.cancelable = false;
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                com.lb.library.permission.host.PermissionHost.forActivity(activity).doRequestPermissions(requestCode, permissions);
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof PermissionUtil.PermissionCallbacks) {
                    ((PermissionUtil.PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(permissions));
                }
            }
        };
        return new CommenMaterialDialog(activity, params);
    }
}
