package com.tormero.photoeditor.model.download;

/**
 * Remembers the download the user picked last (its url or path). When a download ends, the
 * lists apply the item only if it is still the picked one; picking something else clears it.
 * The downloads themselves run through com.tormero.download.DownloadManager.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private volatile String selectedPath;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public static DownloadManager get() {
        return INSTANCE;
    }

    /** Marks the url or path as the picked download. */
    public void prepare(String path) {
        selectedPath = path;
    }

    public void clearSelectedPath() {
        selectedPath = null;
    }

    public boolean isSelectedPath(String path) {
        return path != null && path.equals(selectedPath);
    }

    public boolean shouldApply(String path) {
        return isSelectedPath(path);
    }

    public boolean isDownloaded(String path) {
        return isSelectedPath(path);
    }

    public boolean isTaskRunning(String path) {
        return isSelectedPath(path);
    }
}
