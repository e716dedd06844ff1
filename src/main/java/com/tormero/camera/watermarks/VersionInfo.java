/*
 * Holds the answer of a watermark version check: the version code as a string and a check interval
 * in hours, both filled by VersionInfoParser.
 */
package com.tormero.camera.watermarks;

class VersionInfo {

    private String versionCode;

    private int intervalHours;

    public String getVersionCode() {
        return versionCode;
    }

    public void setIntervalHours(int intervalHours) {
        this.intervalHours = intervalHours;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getIntervalHours() {
        return intervalHours;
    }
}
