package com.tormero.photoeditor.manager;

/**
 * Whether the shop details screen shows its progress dialog while a group downloads; follows
 * DownloadConfig.
 */
public class DownloadDialogManager {
    public static boolean showDialog = DownloadConfig.showDownloadDialog;

    private DownloadDialogManager() {
    }
}
