/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.scene.params;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Scene actions of one kind, keyed by name; fillParams hands them on to the avatar data. */
public class SceneParams {
    public final LinkedHashMap<String, Function0<Unit>> actions = new LinkedHashMap<>();

    public void fillParams(Map<String, Object> params) {
        params.putAll(actions);
    }
}
