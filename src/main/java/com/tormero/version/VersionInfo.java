/*
 * Holds one parsed server version number, 0 until set.
 */
package com.tormero.version;

public class VersionInfo {
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
