/*
 * Shared mutable registry with no logic of its own: string-to-index maps, lists of SceneData, maps
 * from ids to id lists and to a single id, name and path lists keyed by scene, avatar or id, and
 * per-id maps of named actions. Every getter returns the live collection, so callers read and
 * change this state directly. Nothing here keeps related maps in step. The LinkedHashMap fields
 * iterate in insertion order.
 */
package com.faceunity.avatar.data;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SceneDataStore {

    private final LinkedHashMap<String, Integer> itemIndices = new LinkedHashMap();
    private final LinkedHashMap<String, Integer> animationIndices = new LinkedHashMap();
    private final ArrayList<SceneData> itemBundles = new ArrayList();
    private final ArrayList<SceneData> animationData = new ArrayList();
    private final LinkedHashMap<Long, ArrayList<Long>> avatarChildren = new LinkedHashMap();
    private final LinkedHashMap<Long, ArrayList<Long>> avatarParents = new LinkedHashMap();
    private final LinkedHashMap<Long, Long> idToRoot = new LinkedHashMap();
    /**
     * The keys are SceneData, whose hash covers its mutable collections and enabled flag. Changing
     * a scene after it is stored as a key can therefore make lookups miss it.
     */
    private final LinkedHashMap<SceneData, ArrayList<String>> sceneToItemNames = new LinkedHashMap();
    private final LinkedHashMap<Long, ArrayList<String>> idToNames = new LinkedHashMap();
    /**
     * The same caution applies: AvatarData hashes its live lists and map, so mutating a key
     * avatar's collections breaks lookups.
     */
    private final LinkedHashMap<AvatarData, ArrayList<String>> avatarToNames = new LinkedHashMap();
    private final LinkedHashMap<Long, ArrayList<String>> idToPaths = new LinkedHashMap();
    /**
     * For each id, this holds an ordered map of named actions shaped like the params maps in
     * AvatarData and SceneData.
     */
    private final LinkedHashMap<Long, LinkedHashMap<String, Function0<Unit>>> sceneParams = new LinkedHashMap();

    public final LinkedHashMap<String, Integer> getItemIndices() {
        return this.itemIndices;
    }

    public final LinkedHashMap<String, Integer> getAnimationIndices() {
        return this.animationIndices;
    }

    public final ArrayList<SceneData> getItemBundles() {
        return this.itemBundles;
    }

    public final ArrayList<SceneData> getAnimationData() {
        return this.animationData;
    }

    public final LinkedHashMap<Long, ArrayList<Long>> getAvatarChildren() {
        return this.avatarChildren;
    }

    public final LinkedHashMap<Long, ArrayList<Long>> getAvatarParents() {
        return this.avatarParents;
    }

    public final LinkedHashMap<Long, Long> getIdToRoot() {
        return this.idToRoot;
    }

    public final LinkedHashMap<SceneData, ArrayList<String>> getSceneToItemNames() {
        return this.sceneToItemNames;
    }

    public final LinkedHashMap<Long, ArrayList<String>> getIdToNames() {
        return this.idToNames;
    }


    public final LinkedHashMap<AvatarData, ArrayList<String>> getAvatarToNames() {
        return this.avatarToNames;
    }


    public final LinkedHashMap<Long, ArrayList<String>> getIdToPaths() {
        return this.idToPaths;
    }

    public final LinkedHashMap<Long, LinkedHashMap<String, Function0<Unit>>> getSceneParams() {
        return this.sceneParams;
    }
}
