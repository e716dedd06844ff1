/*
 * Describes one scene: its id, controller bundle, scene-level bundles and animations, the avatars
 * it holds, an ordered map of named deferred actions, and an enabled flag. The mask constructor
 * fills defaults for the optional trailing arguments and then delegates to the checking
 * constructor. equals, hashCode and toString include all seven fields. Collections are kept by
 * reference, so mutating them through the getters changes both equality and hash.
 */
package com.faceunity.avatar.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.faceunity.avatar.bundle.AnimationData;
import com.faceunity.avatar.bundle.BundleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SceneData {
    private final long id;
    private final BundleInfo controller;
    private final ArrayList<BundleInfo> itemBundles;
    private final ArrayList<AnimationData> animationData;
    private final ArrayList<AvatarData> avatars;
    /**
     * The getter returns this live map, so callers add actions in place; no method of this class
     * reassigns the field.
     */
    private LinkedHashMap<String, Function0<Unit>> params;
    /**
     * This field has no getter, and within this class it only affects equals, hashCode and
     * toString.
     */
    private boolean enabled;

    public final long getId() {
        return this.id;
    }

    public final ArrayList<BundleInfo> getItemBundles() {
        return this.itemBundles;
    }

    public final ArrayList<AnimationData> getAnimationData() {
        return this.animationData;
    }

    public final ArrayList<AvatarData> getAvatars() {
        return this.avatars;
    }

    public final LinkedHashMap<String, Function0<Unit>> getParams() {
        return this.params;
    }

    /**
     * The controller and all collections must be non-null; id and enabled are not checked.
     */
    public SceneData(long id, BundleInfo controller, ArrayList<BundleInfo> itemBundles, ArrayList<AnimationData> animationData, ArrayList<AvatarData> avatars, LinkedHashMap<String, Function0<Unit>> params, boolean enabled) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(itemBundles, "itemBundles");
        Intrinsics.checkNotNullParameter(animationData, "animationData");
        Intrinsics.checkNotNullParameter(avatars, "avatars");
        Intrinsics.checkNotNullParameter(params, "params");
        this.id = id;
        this.controller = controller;
        this.itemBundles = itemBundles;
        this.animationData = animationData;
        this.avatars = avatars;
        this.params = params;
        this.enabled = enabled;
    }

    // Uses default values for the arguments whose bits are set in mask
    public SceneData(long id, BundleInfo controller, ArrayList itemBundles, ArrayList animationData, ArrayList avatars, LinkedHashMap params, boolean enabled, int mask, DefaultConstructorMarker marker) {
        // Bit 4 selects itemBundles, 8 animationData, 16 avatars and 32 params, and bit 64 makes
        // enabled true. For example, mask 36 (4 + 32) gives fresh empty itemBundles and params and
        // keeps the other arguments. No bit covers id or controller, so those are always taken as
        // passed. Each default is a new collection, so instances never share one.
        this(id, controller, (mask & 4) != 0 ? new ArrayList() : itemBundles, (mask & 8) != 0 ? new ArrayList() : animationData,
                (mask & 16) != 0 ? new ArrayList() : avatars, (mask & 32) != 0 ? new LinkedHashMap() : params,
                (mask & 64) != 0 ? true : enabled);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SceneData) {
                SceneData that = (SceneData)other;
                // enabled is compared too, so the same scene before and after toggling is not
                // equal.
                if (this.id == that.id && Intrinsics.areEqual(this.controller, that.controller) && Intrinsics.areEqual(this.itemBundles, that.itemBundles) && Intrinsics.areEqual(this.animationData, that.animationData) && Intrinsics.areEqual(this.avatars, that.avatars) && Intrinsics.areEqual(this.params, that.params) && this.enabled == that.enabled) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int idHash = Long.hashCode(this.id) * 31;
        BundleInfo controllerInfo = this.controller;
        int paramsHash = 0;
        // The chain continues as in AvatarData, adding controller and avatars. enabled contributes
        // 1 or 0 as the last term.
        int hash = (idHash + (controllerInfo != null ? controllerInfo.hashCode() : 0)) * 31;
        ArrayList bundles = this.itemBundles;
        int next = (hash + (bundles != null ? bundles.hashCode() : 0)) * 31;
        ArrayList animations = this.animationData;
        hash = (next + (animations != null ? animations.hashCode() : 0)) * 31;
        ArrayList avatarList = this.avatars;
        next = (hash + (avatarList != null ? avatarList.hashCode() : 0)) * 31;
        LinkedHashMap paramMap = this.params;
        if (paramMap != null) {
            paramsHash = paramMap.hashCode();
        }

        next = (next + paramsHash) * 31;
        int enabledHash = this.enabled ? 1 : 0;

        return next + enabledHash;
    }

    @Override
    public String toString() {
        return "FUASceneData(id=" + this.id + ", controller=" + this.controller + ", itemBundles=" + this.itemBundles + ", animationData=" + this.animationData + ", avatars=" + this.avatars + ", params=" + this.params + ", enable=" + this.enabled + ")";
    }
}
