/*
 * Tests that each params class is tied to its engine from EngineRegistry and builds the expected
 * request map. A further test checks that AvatarDataBuilder carries its bundles and animations
 * into the built AvatarData. Params classes are instantiated through reflection where needed.
 */
package com.faceunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.faceunity.a.k.beauty.BeautyParams;
import com.faceunity.a.k.bodyslim.BodySlimParams;
import com.faceunity.a.k.makeup.MakeupParams;
import com.faceunity.a.k.none.EmptyParams;
import com.faceunity.avatar.bundle.AnimationData;
import com.faceunity.avatar.bundle.BundleInfo;
import com.faceunity.avatar.bundle.IndexedItem;
import com.faceunity.avatar.control.AvatarDataBuilder;
import com.faceunity.avatar.data.AvatarData;
import com.faceunity.avatar.scene.params.AnimationParams;
import com.faceunity.avatar.scene.params.AvatarParams;
import com.faceunity.avatar.scene.params.EffectParams;
import com.faceunity.avatar.scene.params.ExtraParams;
import com.faceunity.avatar.scene.params.MaterialParams;
import com.faceunity.avatar.scene.params.MorphParams;
import com.faceunity.avatar.scene.params.ShapeParams;
import com.faceunity.avatar.scene.params.SkinParams;
import com.faceunity.sdk.data.FeaturesData;
import com.faceunity.sdk.params.BaseParams;
import com.faceunity.sdk.registry.EngineRegistry;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

public class FaceUnityParamsTest {

    /**
     * Calls the declared no-argument constructor after setAccessible(true), so it works even when
     * that constructor is not public. It throws if the class has no such constructor.
     */
    private static <T extends BaseParams> T create(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void paramsBuildRequestsForTheirEngines() throws Exception {
        BeautyParams beauty = new BeautyParams(null);
        // assertSame requires the params to hand out the registry's engine instance itself.
        assertSame(EngineRegistry.Companion.getInstance().getBeautyEngine(), beauty.getEffect());
        beauty.setBlurLevel(0.7);
        // The setter is expected to write through to the engine's itemParams at once, before any
        // request is built.
        assertEquals(0.7, beauty.getEffect().itemParams.get("blur_level"));
        FeaturesData request = beauty.createRequest();
        // The request must hold the blur level that was set, together with filter_name origin and
        // an integer blur_type of 2 that the test never set.
        assertEquals("origin", request.param.get("filter_name"));
        assertEquals(0.7, request.param.get("blur_level"));
        assertEquals(2, request.param.get("blur_type"));

        BodySlimParams bodySlim = create(BodySlimParams.class);
        assertSame(EngineRegistry.Companion.getInstance().getBodySlimEngine(), bodySlim.getEffect());
        // Key order matters here: the first two request keys must be clearSlim then Debug, and
        // Debug must be the integer 0.
        assertEquals(Arrays.asList("clearSlim", "Debug"), new ArrayList<>(bodySlim.createRequest().param.keySet()).subList(0, 2));
        assertEquals(0, bodySlim.createRequest().param.get("Debug"));

        FeaturesData makeup = create(MakeupParams.class).createRequest();
        // A makeup request must omit fix_makeup_data entirely, while makeup_lip_mask is present as
        // 0.0.
        assertFalse("an empty fix data array is not sent", makeup.param.containsKey("fix_makeup_data"));
        assertEquals(0.0, makeup.param.get("makeup_lip_mask"));

        // EmptyParams must build a request whose param map is empty.
        assertTrue(create(EmptyParams.class).createRequest().param.isEmpty());
    }

    @Test
    public void avatarDataBuilderCollectsBundlesAndAnimations() {
        AvatarDataBuilder builder = new AvatarDataBuilder();
        // The item bundles mix an IndexedItem with indices 2 and 3 and a plain BundleInfo.
        builder.itemBundles = new ArrayList<>(Arrays.asList(
                new IndexedItem("hair", "hair.bundle", new int[]{2, 3}), new BundleInfo("body", "body.bundle")));
        // Every params field of the builder is filled in before build is called.
        builder.avatarParams = new AvatarParams();
        builder.shapeParams = new ShapeParams();
        builder.skinParams = new SkinParams();
        builder.animationParams = new AnimationParams();
        builder.morphParams = new MorphParams();
        builder.materialParams = new MaterialParams();
        builder.effectParams = new EffectParams();
        builder.extraParams = new ExtraParams();
        AnimationData idle = new AnimationData("idle", "idle.bundle");
        // The animation is added through shapeParams, yet it is expected to come back from
        // getAnimationData.
        builder.shapeParams.animations.add(idle);

        AvatarData data = builder.build();
        // Compared with assertEquals, so equal contents are required, not the same list object.
        assertEquals(builder.itemBundles, data.getItemBundles());
        assertEquals(Arrays.asList(idle), data.getAnimationData());
    }
}
