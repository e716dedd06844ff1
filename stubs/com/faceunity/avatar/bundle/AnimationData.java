/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.bundle;

public class AnimationData extends BundleInfo {
    public AnimationData(String name, String path) {
        super(name, path);
    }
}
