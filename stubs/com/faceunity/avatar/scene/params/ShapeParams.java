/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.scene.params;

import java.util.List;
import java.util.Map;

public class ShapeParams extends SceneParams {
    /** Animations the shape needs, handed on with the avatar. */
    public final java.util.ArrayList<Object> animations = new java.util.ArrayList<>();

    public void fillParams(Map<String, Object> params, List<Object> animationList) {
        fillParams(params);
        animationList.addAll(animations);
    }
}
