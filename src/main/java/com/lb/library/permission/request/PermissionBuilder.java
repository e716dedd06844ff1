package com.lb.library.permission.request;

import android.app.Activity;

import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionRequest;

public class PermissionBuilder extends PermissionRequest.Builder {

    public PermissionBuilder(Activity activity, int requestCode, String... perms) {
        super(activity, requestCode, perms);
    }

    @Override
    public PermissionBuilder setDialogParams(CommenMaterialDialog.DialogParams dialogParams) {
        super.setDialogParams(dialogParams);
        return this;
    }
}
