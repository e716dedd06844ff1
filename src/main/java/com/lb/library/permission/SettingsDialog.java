package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.CommenMaterialDialog;

/**
 * 权限被拒绝后引导用户去应用设置页的对话框。从设置页返回时，Activity 的 onActivityResult 收到 requestCode。
 */
public class SettingsDialog {

    private final Activity activity;
    private final CommenMaterialDialog.DialogParams params;
    private final int requestCode;

    SettingsDialog(Activity activity, CommenMaterialDialog.DialogParams params, int requestCode) {
        this.activity = activity;
        this.params = params;
        this.requestCode = requestCode;
    }

    public void show() {
        if (params.message == null) {
            params.message = activity.getString(com.lb.library.R.string.permission_settings_message);
        }
        if (params.positiveText == null) {
            params.positiveText = activity.getString(com.lb.library.R.string.permission_settings_open);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(android.R.string.cancel);
        }
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        CommenMaterialDialog.showCommenDialog(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private CommenMaterialDialog.DialogParams params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(CommenMaterialDialog.DialogParams params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            if (params == null) {
                params = CommenMaterialDialog.DialogParams.createDefault(activity);
            }
            return new SettingsDialog(activity, params, requestCode);
        }
    }
}
