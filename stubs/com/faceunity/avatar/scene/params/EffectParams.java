/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.scene.params;

public class EffectParams extends SceneParams {
}
