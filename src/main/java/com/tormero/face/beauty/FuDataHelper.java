/*
 * Keeps one process-wide set of beauty and sticker state per camera type and pushes it into the
 * face rendering library. Each type gets a BeautyManager, created on first use by getCategory and
 * kept in the categories map. Methods look the manager up, change its items or sticker, then apply
 * the change to the renderer's parameter object when one exists. registerRender must succeed and
 * initialize must run before sticker changes reach the renderer; release undoes initialize so the
 * next call rebuilds it. Sticker writes are serialized on stickerLock, and setTaking blocks them
 * while set.
 */
package com.tormero.face.beauty;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;

import com.faceunity.a.f.m;
import com.faceunity.a.g.g;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StringUtils;
import com.lb.library.progress.InterpolationUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.event.MainThreadBus;
import com.tormero.face.auth.AuthPack;
import com.tormero.face.camera.IndexHolder;
import com.tormero.face.entity.BeautyItem;
import com.tormero.face.entity.StickerItem;
import com.tormero.face.util.ModelConfig;
import com.tormero.toast.DefaultToastLocation;
import com.tormero.toast.ToastBuilder;
import com.tormero.toast.ToastShower;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FuDataHelper {
    /**
     * Read only inside initialize, so a reassignment takes effect at the next initialize after a
     * release.
     */
    public static String bundlePath = "graphics" + File.separator + "face_beautification.bundle";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FuDataHelper instance;
    /**
     * Origin filter of type 0, taken once in the constructor; getSelectedBeauty falls back to it
     * and setCategoryMode forces it for modes 2 and 3.
     */
    private final BeautyItem defaultBeauty;
    private final Object stickerLock = new Object();
    private final com.faceunity.a.h.c renderer = com.faceunity.a.h.c.i();
    private final com.faceunity.a.h.a_2 aiProcessor = com.faceunity.a.h.a_2.c();
    /**
     * Keyed by camera type; type 0 is filled by the constructor, other types are added lazily by
     * getCategory while holding a lock on this map.
     */
    private final SparseArray<BeautyManager> categories = new SparseArray<>(3);
    /**
     * Set only by the success callback in registerRender.
     */
    private boolean registered;
    /**
     * Gates whether setSticker pushes the effect to the renderer; set at the end of initialize and
     * cleared by release.
     */
    private boolean dataInitialized;
    private boolean isTaking;
    /**
     * Sticker waiting for its bundle download; setSticker nulls it at the start of every call,
     * including the call made by onStickerDownloaded.
     */
    private StickerItem currentSticker;
    private int currentStickerType;

    private FuDataHelper() {
        // Type 0 is created eagerly because its origin filter becomes defaultBeauty.
        BeautyManager man = new BeautyManager(0);
        categories.put(0, man);
        defaultBeauty = man.getOriginFilter();
    }

    public static FuDataHelper getInstance() {
        if (instance == null) {
            synchronized (FuDataHelper.class) {
                if (instance == null) {
                    instance = new FuDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Writes a non-adjustable item's value mapped into its min..max range under its key: min 0,
     * max 2 and value 0.25 give 0.5. Adjustable items and a null params are left untouched, and
     * false is returned in every case.
     */
    private static boolean applyBeautyValue(com.faceunity.a.k.f.a_2 params, BeautyItem b) {
        if (params != null && !b.isAdjustable()) {
            float onValue = InterpolationUtils.lerp(b.getMinValue(), b.getMaxValue(), b.getValue());
            params.a(b.getFuKey(), onValue);
        }
        return false;
    }

    /**
     * Creation happens under the map lock, so two threads asking for a new type get the same
     * manager.
     */
    private BeautyManager getCategory(int type) {
        BeautyManager manager;
        synchronized (categories) {
            manager = categories.get(type);
            if (manager == null) {
                manager = new BeautyManager(type);
                categories.put(type, manager);
            }
        }
        return manager;
    }

    /**
     * Returns up to count items in the map's iteration order, starting at position start. With
     * start 7 and count 15, the first seven entries are skipped and positions 7 to 21 are taken. A
     * shorter map gives fewer items, and a start past its end gives an empty list.
     */
    private List<BeautyItem> collectItems(int type, int start, int count) {
        List<BeautyItem> items = new ArrayList<>(count);
        int index = 0;
        for (Map.Entry<String, BeautyItem> entry : getCategory(type).getItems().entrySet()) {
            if (index >= start) {
                items.add(entry.getValue());
            }
            if (items.size() >= count) {
                break;
            }
            index++;
        }
        return items;
    }

    /**
     * Callback handed to updateParam. It applies the item only when the renderer already has a
     * parameter object, and it returns false in every case.
     */
    private boolean applyRenderTo(BeautyItem item) {
        com.faceunity.a.k.f.a_2 params = renderer.b();
        if (params != null) {
            item.apply(params);
        }
        return false;
    }

    /**
     * The four group getters split the same ordered map into consecutive slices: positions 0-6,
     * 7-21, 22-27 and 28-52.
     */
    public List<BeautyItem> getFirstGroup(int type) {
        return collectItems(type, 0, 7);
    }

    /**
     * Only categories already in the map are checked; the no-effect sticker has no file and is
     * skipped. Clearing goes through setSticker, so nothing changes while isTaking is set.
     */
    public void clearInvalidStickers() {
        for (int i = 0, n = categories.size(); i < n; i++) {
            int type = categories.keyAt(i);
            BeautyManager category = categories.valueAt(i);
            if (category != null) {
                StickerItem stickerItem = category.getSticker();
                if (!stickerItem.isNoEffect() && !FileUtils.exists(stickerItem.getPath())) {
                    clearSticker(type);
                }
            }
        }
    }

    public void setCategoryMode(int type, int mode) {
        BeautyManager category = getCategory(type);
        com.faceunity.a.k.f.a_2 params = renderer.b();

        // Each item of the category goes through applyBeautyValue for this mode, using the
        // parameter object captured once before the loop.
        category.feedbackByType(mode, beautyItem -> applyBeautyValue(params, beautyItem));

        // For modes 2 and 3 the selection is switched back to defaultBeauty and applied, unless it
        // is already selected or no parameter object exists.
        if ((mode == 2 || mode == 3) && params != null) {
            BeautyItem selectItem = category.getSelectedBeauty();
            if (!StringUtils.isEqual(selectItem, this.defaultBeauty)) {
                category.setSelectedBeauty(this.defaultBeauty);

                this.defaultBeauty.apply(params);
            }
        }
    }

    /**
     * Remembers a sticker whose bundle is still downloading, for onStickerDownloaded to apply.
     */
    public void setCurrentSticker(int type, StickerItem sticker) {
        this.currentStickerType = type;
        this.currentSticker = sticker;
    }

    public void selectBeauty(int category, String key) {
        BeautyManager manager = getCategory(category);
        BeautyItem beauty = manager.getItems().get(key);
        // Unknown keys and non-adjustable items are ignored; only adjustable items become the
        // selection.
        if (beauty != null && beauty.isAdjustable()) {
            manager.setSelectedBeauty(beauty);
            com.faceunity.a.k.f.a_2 params = renderer.b();
            if (params != null) {
                beauty.apply(params);
            }
        }
    }

    public void setBeautyValue(int category, String key, float value) {
        // The category receives applyRenderTo to push the changed item to the renderer.
        getCategory(category).updateParam(key, value, this::applyRenderTo);
    }

    public void handleStickerRatio(Activity act, int type, int ratio) {
        BeautyManager manager = getCategory(type);
        StickerItem item = manager.getSticker();
        // A screen of -1 is treated as fitting any ratio. Screen codes 0 and 1 select the full and
        // 4:3 messages below, and any other code selects the 1:1 message.
        int screen = item.getScreen();
        if (screen == -1 || ratio == screen) {
            // Restore a sticker that was put aside because it did not fit the previous ratio
            StickerItem sticker = manager.getSelectedSticker();
            // The set-aside sticker is restored only when the new ratio equals its screen code
            // exactly.
            if (sticker != null && ratio == sticker.getScreen()) {
                setSticker(type, sticker, false);
                manager.setSelectedSticker(null);
                MainThreadBus.getInstance().post(new StickerHolder(sticker));
            }
        } else {
            // The current sticker does not support this ratio: tell the user, clear it and keep it aside
            int tips;
            if (screen == 0) {
                tips = R.string.sticker_ratio_support_full;
            } else if (screen == 1) {
                tips = R.string.sticker_ratio_support_4_3;
            } else {
                tips = R.string.sticker_ratio_support_1_1;
            }
            // Places the toast 96dp plus the status bar height below the top of the screen.
            int yOffset = DensityUtils.dp2px(act, 96.0F) + ScreenUtils.getStatusBarHeight(act);

            ToastShower.show(new ToastBuilder(act).setMessage(tips).setLocation(new DefaultToastLocation().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setYOffset(yOffset)));
            setSticker(type, StickerItemFactory.NONE_STICKER, false);
            manager.setSelectedSticker(item);
            MainThreadBus.getInstance().post(new StickerHolder(StickerItemFactory.NONE_STICKER));
        }
    }

    public void applyDeviceConfig(m config) {
        // The Nexus 6P front camera needs its own input transform
        if (config != null && ModelConfig.extraPath.equals("Nexus 6P") && config.c().e() == com.faceunity.a.g.a_2.CAMERA_FRONT) {
            config.c().b(g.CCROT90_FLIPVERTICAL);
            config.c().c(g.CCROT90_FLIPVERTICAL);
        }

        // Only when the default mode is above 1: a result of at least 0.95 from aiProcessor.a(0)
        // writes 3 and true to the parameter object, anything lower writes 2 and false. The j()
        // checks skip the write when the object already holds that value.
        if (ModelConfig.defaultMode > 1) {
            if (this.aiProcessor.a(0) >= 0.95) {
                if (this.renderer != null && this.renderer.b() != null && this.renderer.b().j() != 3) {
                    this.renderer.b().a(3);
                    this.renderer.b().a(true);
                }
            } else {
                if (this.renderer != null && this.renderer.b() != null && this.renderer.b().j() != 2) {
                    this.renderer.b().a(2);
                    this.renderer.b().a(false);
                }
            }
        }
    }

    public void onStickerDownloaded(String bundleName) {
        StickerItem sticker = currentSticker;
        if (DebugFlags.LOG_ENABLED) {
            Log.e("FUDataHelper", "onStickerDownloaded :" + (sticker == null ? "null" : sticker.getBundleName()));
        }
        // The download is ignored unless the finished bundle matches the remembered sticker.
        if (StickerDownloads.matchesItem(bundleName, sticker)) {
            if (setSticker(currentStickerType, sticker, false)) {
                MainThreadBus.getInstance().post(new StickerHolder(sticker));
                // The screen index is posted as well, except for a sticker marked -1.
                if (sticker.getScreen() != -1) {
                    MainThreadBus.getInstance().post(new IndexHolder(sticker.getScreen()));
                }
            }
        }
    }

    public void setTaking(boolean taking) {
        isTaking = taking;
    }

    /**
     * Returns true when the category's sticker was replaced. It refuses while isTaking is set, and
     * when the same sticker is chosen again. The exception is allowsNoEffect true with a real
     * sticker: then the repeated choice switches to NONE_STICKER.
     */
    public boolean setSticker(int type, StickerItem sticker, boolean allowsNoEffect) {
        currentSticker = null;
        if (isTaking) {
            if (DebugFlags.LOG_ENABLED) {
                Log.e("FUDataHelper", "setSticker failed because of taking");
            }
            return false;
        }

        synchronized (stickerLock) {
            BeautyManager category = getCategory(type);
            StickerItem current = category.getSticker();

            if (current.equals(sticker)) {
                if (!allowsNoEffect || sticker.isNoEffect()) {
                    if (DebugFlags.LOG_ENABLED) {
                        Log.e("FUDataHelper", "setSticker failed because of same");
                    }
                    return false;
                }
                // Selecting the active sticker again switches it off
                sticker = StickerItemFactory.NONE_STICKER;
            }
            // The sticker is stored even before initialize; initialize later reads it back from
            // the category and attaches it.
            category.setSticker(sticker);
        }
        // Renderer work runs outside stickerLock, after the category already holds the new
        // sticker.
        if (dataInitialized) {
            aiProcessor.b(sticker.getMaxFace());
            com.faceunity.a.k.k.b_2 controller = renderer.e();
            controller.a();

            com.faceunity.a.k.k.a_2 effect = sticker.createEffect();
            if (effect != null) {
                controller.a(effect);
            }
        } else {
            if (DebugFlags.LOG_ENABLED) {
                Log.e("FUDataHelper", "setSticker delay after initialized : " + sticker.getBundleName());
            }
        }
        return true;
    }

    public List<BeautyItem> getSecondGroup(int type) {
        return collectItems(type, 7, 15);
    }

    public void registerRender() {
        // Only the success callback sets registered, so after a failure the next call registers
        // again.
        if (this.registered) return;

        com.faceunity.a.h.d.a(com.faceunity.a.o.d.a_2.TRACE);
        com.faceunity.a.h.d.b(com.faceunity.a.o.d.a_2.INFO);
        com.faceunity.a.h.d.a(ActivityTracker.getInstance().getApplication(), AuthPack.getAuthData(), new com.faceunity.a.c.b_2() {
            @Override
            public void a(int code, String info) {
                if (DebugFlags.LOG_ENABLED) {
                    Log.e("FUDataHelper", "registerFURender onSuccess code:" + code + " msg:" + info);
                }
                registered = true;
            }

            @Override
            public void b(int code, String info) {
                if (DebugFlags.LOG_ENABLED) {
                    Log.e("FUDataHelper", "registerFURender onFail errCode:" + code + " errMsg:" + info);
                }
            }
        });
    }

    public List<BeautyItem> getThirdGroup(int type) {
        return collectItems(type, 22, 6);
    }

    /**
     * After release, setSticker only stores stickers, and the next initialize rebuilds the
     * parameter object and effect.
     */
    public void release() {
        this.renderer.a();
        this.dataInitialized = false;
    }

    public List<BeautyItem> getFourthGroup(int type) {
        return collectItems(type, 28, 25);
    }

    public int getAiMode() {
        return this.aiProcessor.a();
    }

    public BeautyItem getSelectedBeauty(int type) {
        // Never returns null: falls back to defaultBeauty when the category has no selection.
        BeautyItem item = getCategory(type).getSelectedBeauty();
        if (item == null)
            item = defaultBeauty;
        return item;
    }

    public void clearSticker(int type) {
        setSticker(type, StickerItemFactory.NONE_STICKER, false);
    }

    public StickerItem getSticker(int type) {
        return getCategory(type).getSticker();
    }

    public void clearCategory(int type) {
        getCategory(type).reset();
    }

    /**
     * Runs once until release. It loads the three AI bundles and builds a fresh parameter object
     * from bundlePath. For type 1, every item is first reset to its preset value. Each
     * non-adjustable item is applied, and the selected item is applied last. The object is then
     * handed to the renderer, and a stored real sticker is attached.
     */
    public void initialize(int type) {
        if (this.dataInitialized) {
            return;
        }
        if (DebugFlags.LOG_ENABLED) {
            Log.e("FUDataHelper", "initializeData :");
        }
        this.aiProcessor.a(ModelConfig.faceBundlePath, com.faceunity.a.g.c.FUAITYPE_FACEPROCESSOR);
        this.aiProcessor.a(ModelConfig.handBundlePath, com.faceunity.a.g.c.FUAITYPE_HANDGESTURE);
        this.aiProcessor.a(ModelConfig.humanBundlePath, com.faceunity.a.g.c.FUAITYPE_HUMAN_PROCESSOR);
        this.aiProcessor.d(ModelConfig.defaultMode);

        BeautyManager category = getCategory(type);
        com.faceunity.a.k.f.a_2 params = new com.faceunity.a.k.f.a_2(new com.faceunity.a.f.d(bundlePath));
        for (Map.Entry<String, BeautyItem> entry : category.getItems().entrySet()) {
            BeautyItem item = entry.getValue();
            if (type == 1) {
                item.setValue(item.getPresetValue());
            }
            if (!item.isAdjustable()) {
                item.apply(params);
            }
        }
        BeautyItem item = category.getSelectedBeauty();
        if (item != null) {
            item.apply(params);
        }
        this.renderer.a(params);
        com.faceunity.a.k.k.b_2 controller = this.renderer.e();
        controller.a();

        synchronized (stickerLock) {
            StickerItem sticker = category.getSticker();
            if (!sticker.isNoEffect()) {
                this.aiProcessor.b(sticker.getMaxFace());
                this.aiProcessor.e(4);
                com.faceunity.a.k.k.a_2 effect = sticker.createEffect();
                if (effect != null) {
                    controller.a(effect);
                }
            }
            // Set inside stickerLock, after the stored sticker has been attached.
            dataInitialized = true;
        }
    }

}
