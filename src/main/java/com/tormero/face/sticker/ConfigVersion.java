/*
 * Holds one version-check result: the server's version string and the refresh interval, which
 * StickerLoader stores and reads as hours.
 */
package com.tormero.face.sticker;

class ConfigVersion {

    private String version;
    private int interval;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
