/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.bundle;

public class BundleInfo {
    private final String name;
    private final String path;

    public BundleInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
