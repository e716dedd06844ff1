/*
 * Helpers around external storage and dialogs: a free-space check that reports unusable states as
 * negative codes, and a storage-full alert whose message is recolored after showing. There is also
 * a shared style preset for CommenMaterialDialog and removal of the editors' working folders
 * resolved through StoragePaths.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lb.library.FileUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.photoeditor.AppResources;

import java.io.File;

public class StorageUtils {

    /** 사용 가능한 공간 크기를 가져옵니다(바이트 단위, -1이면 마운트되지 않음, -2이면 스토리지 검사 중, -3이면 오류). */
    public static long getAvailableStorageSize() {
        String storageState = Environment.getExternalStorageState();
        // "checking" and "mounted" are the values of Environment.MEDIA_CHECKING and MEDIA_MOUNTED;
        // any other state, such as removed or unmounted, returns -1.
        if ("checking".equals(storageState)) {
            return -2L;
        } else if ("mounted".equals(storageState)) {
            try {
                StatFs statFs = new StatFs(StoragePaths.externalRootPath);
                // Free bytes are available blocks times block size: 1,000 blocks of 4,096 bytes
                // give 4,096,000.
                return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } catch (Exception e) {
                e.printStackTrace();
                return -3L;
            }
        } else {
            return -1L;
        }
    }

    /** 알림 대화 상자를 표시하고 메시지 색상을 설정합니다. */
    public static void showStorageFullDialog(Context context) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(context).setTitle(AppResources.StringRes.storageDialogTitle)
                .setMessage(context.getString(AppResources.StringRes.storageDialogMessage, 25))
                .setPositiveButton(AppResources.StringRes.storageDialogConfirm, null)
                .show();
        // Runs after show(), since the message view exists only once the dialog has been shown.
        setMessageColor(dialog, context);
    }

    public static void setMessageColor(AlertDialog dialog, Context context) {
        // With a dialog that has not been shown, the lookup returns null and setTextColor throws.
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setTextColor(context.getResources().getColor(AppResources.ColorRes.dialogMessageColor));
    }

    /** 공통 대화 상자 매개변수를 가져옵니다. */
    public static CommenMaterialDialog.DialogParams createStyledDialogBuilder(Context context) {
        CommenMaterialDialog.DialogParams dialogBuilder = CommenMaterialDialog.DialogParams.createDefault(context);
        dialogBuilder.icon = ContextCompat
                .getDrawable(context, AppResources.DrawableRes.dialogIcon);
        dialogBuilder.cancelable = true;

        dialogBuilder.negativeTextColor = context.getResources().getColor(AppResources.ColorRes.dialogButtonTextColor);
        // Both buttons use the same text color, and the chained assignment below gives them the
        // same background Drawable instance.
        dialogBuilder.positiveTextColor = dialogBuilder.negativeTextColor;
        dialogBuilder.titleColor = 0xDB000000;
        dialogBuilder.messageColor = 0x8A000000;
        dialogBuilder.negativeBackground = dialogBuilder.positiveBackground =
            ContextCompat.getDrawable(context, AppResources.DrawableRes.dialogButtonBackground);
        return dialogBuilder;
    }

    /** Mosaic, Crop, Cutout 폴더를 정리합니다. */
    public static void clearEditorCaches() {
        File fileFilter;
        fileFilter = new File(StoragePaths.resolvePath("Mosaic"));
        // Each folder is deleted in turn with FileUtils.delete, and no result is checked.
        FileUtils.delete(fileFilter);
        fileFilter = new File(StoragePaths.resolvePath("Crop"));
        FileUtils.delete(fileFilter);
        fileFilter = new File(StoragePaths.resolvePath("Cutout"));
        FileUtils.delete(fileFilter);
    }

}
