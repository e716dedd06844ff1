package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.host.PermissionHost;

/**
 * 一次权限请求：请求码、权限和说明对话框的参数。
 */
public class PermissionRequest {

    private final PermissionHost<?> host;
    private final int requestCode;
    private final String[] perms;
    private final CommenMaterialDialog.DialogParams dialogParams;

    private PermissionRequest(PermissionHost<?> host, int requestCode, String[] perms, CommenMaterialDialog.DialogParams dialogParams) {
        this.host = host;
        this.requestCode = requestCode;
        this.perms = perms.clone();
        this.dialogParams = dialogParams;
    }

    public PermissionHost<?> getHost() {
        return host;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPerms() {
        return perms.clone();
    }

    public CommenMaterialDialog.DialogParams getDialogParams() {
        return dialogParams;
    }

    public static class Builder {
        private final PermissionHost<?> host;
        private final int requestCode;
        private final String[] perms;
        private CommenMaterialDialog.DialogParams dialogParams;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.host = PermissionHost.forActivity(activity);
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setDialogParams(CommenMaterialDialog.DialogParams dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        /**
         * 没有给出对话框参数时使用默认样式。
         */
        public PermissionRequest build() {
            if (dialogParams == null) {
                dialogParams = CommenMaterialDialog.DialogParams.createDefault(host.getContext());
            }
            return new PermissionRequest(host, requestCode, perms, dialogParams);
        }
    }

    public static class RequestBuilder extends Builder {

        public RequestBuilder(Activity activity, int requestCode, String... perms) {
            super(activity, requestCode, perms);
        }
    }
}
