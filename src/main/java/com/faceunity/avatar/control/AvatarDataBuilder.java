/*
 * Builds an AvatarData snapshot from the builder's bundle list and its parameter groups. build()
 * copies the bundle list, gathers the distinct indices of every IndexedItem bundle, and registers
 * a deferred action that will send them to the scene as this instance's body invisible list. Each
 * params group then adds entries to the same ordered map, and the shape params also fill the
 * animation list. Finally the module is marked enabled and the data is returned under the module
 * id.
 */
package com.faceunity.avatar.control;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.faceunity.avatar.bundle.BundleInfo;
import com.faceunity.avatar.bundle.IndexedItem;
import com.faceunity.base.BaseModule;
import com.faceunity.avatar.data.AvatarData;
import com.faceunity.avatar.scene.params.AnimationParams;
import com.faceunity.avatar.scene.params.AvatarParams;
import com.faceunity.avatar.scene.params.EffectParams;
import com.faceunity.avatar.scene.params.ExtraParams;
import com.faceunity.avatar.scene.params.MaterialParams;
import com.faceunity.avatar.scene.params.MorphParams;
import com.faceunity.avatar.scene.params.ShapeParams;
import com.faceunity.avatar.scene.params.SkinParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class AvatarDataBuilder extends BaseModule {
    public ArrayList<BundleInfo> itemBundles;
    public AvatarParams avatarParams;
    public ShapeParams shapeParams;
    public SkinParams skinParams;
    public AnimationParams animationParams;
    public MorphParams morphParams;
    public MaterialParams materialParams;
    public EffectParams effectParams;
    public ExtraParams extraParams;

    /**
     * Bundles that are not IndexedItem add nothing, and neither do null index arrays. The HashSet
     * drops duplicates, so bundles with {1,2} and {2,3} give three entries, ordered by the set
     * rather than by bundle. An empty bundle list gives an empty array.
     */
    private int[] collectInvisibleIndices() {
        HashSet indices = new HashSet();
        ArrayList result = new ArrayList();
        Iterator iterator = ((Iterable)this.itemBundles).iterator();

        Object item;
        while(iterator.hasNext()) {
            item = iterator.next();
            if (item instanceof IndexedItem) {
                int[] itemIndices = ((IndexedItem)item).getIndices();
                if (itemIndices != null) {
                    for (int index : itemIndices) {
                        indices.add(index);
                    }
                }
            }
        }

        iterator = ((Iterable)indices).iterator();

        while(iterator.hasNext()) {
            item = iterator.next();
            result.add(((Number)item).intValue());
        }

        return CollectionsKt.toIntArray((Collection)result);
    }

    public final AvatarData build() {
        LinkedHashMap param = new LinkedHashMap();
        ArrayList bundles = new ArrayList();
        ArrayList animations = new ArrayList();
        bundles.addAll((Collection)this.itemBundles);
        // The indices are fixed here and captured by the action, so later edits to itemBundles do
        // not change what the action applies.
        final int[] invisibleIndices = collectInvisibleIndices();
        // Passes the collected indices as this instance's body invisible list
        final class InvisibleListAction extends Lambda implements Function0 {
            InvisibleListAction() {
                super(0);
            }

            public final void applyInvisibleList() {
                AvatarDataBuilder.this.getSceneData().setInstanceBodyInvisibleList(AvatarDataBuilder.this.getId(), invisibleIndices, false);
            }

            @Override
            public Object invoke() {
                this.applyInvisibleList();
                return Unit.INSTANCE;
            }
        }
        // Nothing runs yet; the action only fires when someone invokes the map entry. Because it
        // is inserted first, it iterates ahead of the groups' entries, and a group reusing this
        // key would replace the value but keep the position.
        param.put("setInstanceBodyInvisibleList", new InvisibleListAction());
        this.avatarParams.fillParams(param);
        this.shapeParams.fillParams(param, animations);
        this.skinParams.fillParams(param);
        this.materialParams.fillParams(param);
        this.effectParams.fillParams(param);
        this.animationParams.fillParams(param, param);
        this.extraParams.fillParams(param);
        this.morphParams.fillParams(param);
        // The module is only marked enabled after every params group has filled the map without
        // throwing.
        this.setEnabled(true);
        // bundles is a new list, so adding or removing bundles on the builder afterwards leaves
        // the returned data's list unchanged, though the BundleInfo objects themselves are shared.
        return new AvatarData(this.getId(), bundles, animations, param);
    }
}
