/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.scene.params;

import java.util.Map;

public class AnimationParams extends SceneParams {
    public void fillParams(Map<String, Object> params, Map<String, Object> animationParams) {
        animationParams.putAll(actions);
    }
}
