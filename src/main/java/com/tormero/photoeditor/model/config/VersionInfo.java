/*
 * Holds the version code and refresh interval in milliseconds, parsed from "code&interval" text;
 * toString exists for debug logs.
 */
package com.tormero.photoeditor.model.config;

public class VersionInfo {

    private int versionCode;

    private long intervalTime;

    public VersionInfo() {
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return this.intervalTime;
    }

    @Override
    public String toString() {
        return "TestVersion{mVersionCode='" + this.versionCode + '\'' + ", mIntervalTime=" + this.intervalTime + '}';
    }
}
