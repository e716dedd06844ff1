/*
 * Drives the FuDataHelper singleton for face slot 0. A beauty value reaches the render parameters
 * scaled into the item's range, and the raw fraction reaches the "beauty_fu" preferences. A
 * selected beauty and a chosen sticker reach the render kit. Sticker changes are refused while a
 * photo is being taken, and a sticker for another screen ratio is put aside with a StickerHolder
 * posted on MainThreadBus. Each test builds a new singleton, and tearDown returns slot 0 to an
 * empty, released state.
 */
package com.tormero.face.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lb.library.prefs.PreferenceStore;
import com.lb.library.progress.InterpolationUtils;
import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.face.entity.BeautyItem;
import com.tormero.face.entity.StickerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Beauty, filter and sticker choices are stored and handed to the FaceUnity render kit; the
 * licence registration is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FuDataHelperTest {

    /**
     * JUnit creates a new instance for each test method, so this initializer runs once per test.
     */
    private final FuDataHelper helper = freshHelper();

    /** App's start made the helper for an earlier test's application: each test gets its own. */
    private static FuDataHelper freshHelper() {
        try {
            Field instance = FuDataHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the static field makes getInstance build a helper for the current test's
            // application.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // The test fails at once if the field cannot be reached, instead of reusing a stale
            // helper.
            throw new AssertionError(e);
        }
        return FuDataHelper.getInstance();
    }

    @After
    public void tearDown() {
        // Cleared first, since a set taking flag makes setSticker refuse changes, as
        // stickerChoiceRules shows.
        helper.setTaking(false);
        helper.clearSticker(0);
        helper.release();
    }

    /**
     * Builds a sticker with path "/stickers/" + name, effect type 1 and at most 2 faces; its
     * screen ratio stays at the default.
     */
    private static StickerItem sticker(String name) {
        StickerItem item = new StickerItem();
        item.setBundleName(name);
        item.setPath("/stickers/" + name);
        item.setEffectType(1);
        item.setMaxFace(2);
        return item;
    }

    private static List<com.faceunity.a.k.k.a_2> props() {
        // The list the tests inspect for the applied sticker: it holds one entry carrying the
        // sticker's path after setSticker, and it is empty once the sticker is switched off.
        return com.faceunity.a.h.c.i().e().b();
    }

    @Test
    public void beautyFilterAndStickerReachTheRenderKit() {
        helper.initialize(0);
        com.faceunity.a.k.f.a_2 params = com.faceunity.a.h.c.i().b();
        assertNotNull(params);

        helper.setBeautyValue(0, "blur_level", 0.5f);
        BeautyItem blur = helper.getFirstGroup(0).get(0);
        // The render kit gets the 0.5 fraction mapped into the item's range; for a range of 0 to 6
        // that would be 3.0.
        assertEquals(InterpolationUtils.lerp(blur.getMinValue(), blur.getMaxValue(), 0.5f), params.b("blur_level"), 1e-4f);
        // The preference keeps the raw fraction, and the default of -1 shows that a value was
        // actually stored.
        assertEquals(0.5f, new PreferenceStore("beauty_fu").getFloat("blur_level", -1f), 1e-4f);

        helper.selectBeauty(0, "ziran1");
        assertEquals("ziran1", params.i());
        assertEquals("ziran1", helper.getSelectedBeauty(0).getFuKey());

        assertTrue(helper.setSticker(0, sticker("cat.bundle"), false));
        assertEquals(1, props().size());
        assertEquals("/stickers/cat.bundle", props().get(0).a().a());
    }

    @Test
    public void stickerChoiceRules() {
        helper.initialize(0);
        StickerItem cat = sticker("cat.bundle");
        helper.setTaking(true);
        // While taking is set, the sticker change is refused.
        assertFalse(helper.setSticker(0, cat, false));
        helper.setTaking(false);

        assertTrue(helper.setSticker(0, cat, false));
        // The same sticker again changes nothing, unless it may be switched off.
        assertFalse(helper.setSticker(0, cat, false));
        // With the switch-off flag set, choosing the same sticker again turns it off, and its
        // props entry is removed.
        assertTrue(helper.setSticker(0, cat, true));
        assertTrue(helper.getSticker(0).isNoEffect());
        assertTrue(props().isEmpty());
    }

    public static class StickerReceiver {
        final List<StickerHolder> events = new ArrayList<>();

        @Subscribe
        public void onSticker(StickerHolder holder) {
            events.add(holder);
        }
    }

    @Test
    public void stickerOfAnotherRatioIsPutAsideAndTheChangeIsPosted() {
        helper.initialize(0);
        StickerItem square = sticker("square.bundle");
        // Ratio 2 is set on this sticker, so a request for ratio 0 no longer matches it.
        square.setScreen(2);
        assertTrue(helper.setSticker(0, square, false));
        StickerReceiver receiver = new StickerReceiver();
        MainThreadBus.getInstance().register(receiver);
        try {
            // A real activity is built because handleStickerRatio takes one.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            helper.handleStickerRatio(activity, 0, 0);
            // Idling runs anything the helper queued on the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(helper.getSticker(0).isNoEffect());
            // Exactly one StickerHolder was posted for putting the sticker aside.
            assertEquals(1, receiver.events.size());

            // Back at the sticker's own ratio it returns.
            helper.handleStickerRatio(activity, 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // The same item comes back, and a second holder is posted for that change.
            assertEquals(square, helper.getSticker(0));
            assertEquals(2, receiver.events.size());
        } finally {
            MainThreadBus.getInstance().unregister(receiver);
        }
    }

    @Test
    public void licenceRegistrationIsRefused() throws Exception {
        // The idle lets any queued registration work finish before the private "registered" flag
        // is read.
        helper.registerRender();
        shadowOf(Looper.getMainLooper()).idle();
        Field registered = FuDataHelper.class.getDeclaredField("registered");
        registered.setAccessible(true);
        assertFalse(registered.getBoolean(helper));
    }
}
