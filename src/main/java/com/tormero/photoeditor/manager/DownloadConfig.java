package com.tormero.photoeditor.manager;

/**
 * Whether the shop shows its progress dialog while a resource group downloads.
 */
public class DownloadConfig {
    public static boolean showDownloadDialog = true;

    private DownloadConfig() {
    }
}
