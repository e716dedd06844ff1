/*
 * Keeps the live state of every catalog item in a map keyed by identity, together with the current
 * sticker and the selected beauty item and sticker. Mode 0 restores values from and saves changes
 * to the "beauty_fu" preference store; any other mode neither reads nor writes it. updateParam and
 * feedbackByType report changed items through the caller's callback, while reset changes values
 * without notifying anyone.
 */
package com.tormero.face.beauty;

import com.lb.library.ParamsCallback;
import com.lb.library.prefs.PreferenceStore;
import com.tormero.face.entity.BeautyItem;
import com.tormero.face.entity.StickerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 美颜项管理
 */
class BeautyManager {

    private final int mode;

    private final PreferenceStore settingsStore;

    private final Map<String, BeautyItem> items;
    private BeautyItem selectedBeauty;
    private StickerItem sticker;
    private StickerItem selectedSticker;

    public BeautyManager(int mode) {
        this.mode = mode;
        settingsStore = new PreferenceStore("beauty_fu");
        sticker = StickerItemFactory.NONE_STICKER;
        items = new LinkedHashMap<>(53);
        List<BeautyItem> list = BeautyItemCatalog.getBeautyItems();
        BeautyItem item;
        float value;
        for (int i = 0, size = list.size(); i < size; ++i) {
            item = list.get(i);
            items.put(item.getFuKey(), item);
            // In mode 0 the stored value wins, falling back to the catalog preset. In other modes
            // adjustable items keep their preset, and the rest get preset and value both set to
            // the off value, so a later reset or feedback returns them to off.
            if (mode == 0) {
                value = settingsStore.getFloat(item.getFuKey(), item.getValue());
            } else {
                if (item.isAdjustable()) {
                    continue;
                } else {
                    item.setPresetValue(item.getOffValue());
                    value = item.getOffValue();
                }
            }
            item.setValue(value);
        }
    }

    public StickerItem getSticker() {
        return sticker;
    }

    public void setSticker(StickerItem sticker) {
        this.sticker = sticker;
        // A sticker with an effect clears the selected sticker; a no-effect sticker leaves it as
        // it was.
        if (!sticker.isNoEffect()) {
            selectedSticker = null;
        }
    }

    public void setSelectedSticker(StickerItem sticker) {
        this.selectedSticker = sticker;
    }

    public StickerItem getSelectedSticker() {
        return selectedSticker;
    }

    public void setSelectedBeauty(BeautyItem selectedBeauty) {
        this.selectedBeauty = selectedBeauty;
    }

    public BeautyItem getSelectedBeauty() {
        return selectedBeauty;
    }

    public BeautyItem getOriginFilter() {
        return items.get("origin");
    }

    public Map<String, BeautyItem> getItems() {
        return items;
    }

    //更新进度
    public void updateParam(String identity, float progress, ParamsCallback<BeautyItem> callback) {
        // An unknown identity is ignored and the callback is not called; a known one is persisted
        // only in mode 0.
        BeautyItem item = items.get(identity);
        if (item != null) {
            item.setValue(progress);
            if (mode == 0) {
                settingsStore.putFloat(identity, progress);
            }
            callback.onParamsFeedback(item);
        }
    }

    //反馈
    public void feedbackByType(int type, ParamsCallback<BeautyItem> callback) {
        List<String> removed = new ArrayList<>();
        BeautyItem item;
        for (Map.Entry<String, BeautyItem> entry : items.entrySet()) {
            item = entry.getValue();
            // Items whose isValueNotPreset() returns false are set to their preset and reported;
            // in mode 0 their keys are then removed from the store, so the next mode-0 manager
            // also falls back to the preset.
            if (item.getType() == type && !item.isValueNotPreset()) {
                item.setValue(item.getPresetValue());
                removed.add(item.getFuKey());
                callback.onParamsFeedback(item);
            }
        }
        if (mode == 0) {
            settingsStore.remove(removed);
        }
    }

    //重置
    public void reset() {
        // Leaves the store and the selected sticker untouched and calls no callback.
        sticker = StickerItemFactory.NONE_STICKER;
        selectedBeauty = null;
        BeautyItem item;
        for (Map.Entry<String, BeautyItem> entry : items.entrySet()) {
            item = entry.getValue();
            item.setValue(item.isAdjustable() ? item.getPresetValue() : item.getOffValue());
        }
    }

}
