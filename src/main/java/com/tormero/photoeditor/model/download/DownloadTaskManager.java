package com.tormero.photoeditor.model.download;

/**
 * Download state asked by the frame dialog; the picked download is kept by DownloadManager.
 */
public class DownloadTaskManager {
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    /** Whether the finished download is still the one the user picked. */
    public boolean isDownloaded(String path) {
        return DownloadManager.getInstance().isDownloaded(path);
    }
}
