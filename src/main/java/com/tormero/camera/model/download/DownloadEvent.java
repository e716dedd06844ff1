/*
 * Immutable record of a download key and whether it succeeded. StickerDownloadListener posts it on
 * the main-thread bus.
 */
package com.tormero.camera.model.download;

public class DownloadEvent {

    private final String url;
    private final boolean success;

    public DownloadEvent(String url, boolean success) {
        this.url = url;
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
