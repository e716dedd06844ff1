/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.avatar.scene.data;

import java.util.LinkedHashMap;

public class SceneState {
    /** Body parts hidden per avatar instance. */
    public final LinkedHashMap<Long, int[]> invisibleLists = new LinkedHashMap<>();

    public void setInstanceBodyInvisibleList(long instanceId, int[] indices, boolean needUpdate) {
        invisibleLists.put(instanceId, indices);
    }
}
