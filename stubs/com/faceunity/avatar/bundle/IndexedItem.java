/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.bundle;

/** A bundle that covers parts of the avatar body, by index. */
public class IndexedItem extends BundleInfo {
    private final int[] indices;

    public IndexedItem(String name, String path, int[] indices) {
        super(name, path);
        this.indices = indices;
    }

    public int[] getIndices() {
        return indices;
    }
}
