/*
 * Holds one avatar's id, bundle list, animation list and ordered map of named deferred actions, as
 * produced by AvatarDataBuilder.build(). equals, hashCode and toString cover all four fields. The
 * collections are stored as passed in, not copied, so later changes made by whoever holds them
 * show up here and also change the hash.
 */
package com.faceunity.avatar.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.faceunity.avatar.bundle.AnimationData;
import com.faceunity.avatar.bundle.BundleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class AvatarData {
    private final long id;
    private final ArrayList<BundleInfo> itemBundles;
    private final ArrayList<AnimationData> animationData;
    /**
     * Keys name an action; each value runs with no result. No getter exposes this map here.
     */
    private final LinkedHashMap<String, Function0<Unit>> params;

    public final ArrayList<BundleInfo> getItemBundles() {
        return this.itemBundles;
    }

    public final ArrayList<AnimationData> getAnimationData() {
        return this.animationData;
    }

    public final long getId() {
        return this.id;
    }

    /**
     * All three collections must be non-null, and a null throws here through the Kotlin parameter
     * checks. The id is not checked.
     */
    public AvatarData(long id, ArrayList<BundleInfo> itemBundles, ArrayList<AnimationData> animationData, LinkedHashMap<String, Function0<Unit>> param) {
        Intrinsics.checkNotNullParameter(itemBundles, "itemBundles");
        Intrinsics.checkNotNullParameter(animationData, "animationData");
        Intrinsics.checkNotNullParameter(param, "param");
        this.id = id;
        this.itemBundles = itemBundles;
        this.animationData = animationData;
        this.params = param;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AvatarData) {
                AvatarData that = (AvatarData)other;
                // Map equality compares the stored Function0 objects with their own equals, so two
                // maps with the same keys match only if those objects compare equal.
                if (this.id == that.id && Intrinsics.areEqual(this.itemBundles, that.itemBundles) && Intrinsics.areEqual(this.animationData, that.animationData) && Intrinsics.areEqual(this.params, that.params)) {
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
        // This uses the usual multiply-by-31 chain: ((idHash + bundles) * 31 + animations) * 31 +
        // params. Since the constructor rejects nulls, each null branch falls back to 0 only in
        // theory.
        int idHash = Long.hashCode(this.id) * 31;
        ArrayList bundles = this.itemBundles;
        int paramsHash = 0;
        int withBundles = (idHash + (bundles != null ? bundles.hashCode() : 0)) * 31;
        ArrayList animations = this.animationData;
        int withAnimations = (withBundles + (animations != null ? animations.hashCode() : 0)) * 31;
        LinkedHashMap paramMap = this.params;
        if (paramMap != null) {
            paramsHash = paramMap.hashCode();
        }

        return withAnimations + paramsHash;
    }

    @Override
    public String toString() {
        return "FUAAvatarData(id=" + this.id + ", itemBundles=" + this.itemBundles + ", animationData=" + this.animationData + ", param=" + this.params + ")";
    }
}
