/*
 * Names a group of sticker effects, keeps its stickers in a mutable list along with a view type
 * string, and turns the group name into display text. A static table maps known English group
 * names to string resources. getLocalizedName looks the name up there and falls back to the raw
 * name when it has no entry.
 */
package com.tormero.face.entity;

import android.content.Context;

import com.tormero.beautycam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectGroup {

    /**
     * Keys must match group names exactly, including case and spaces such as "Face warp"; any name
     * that differs falls back to itself.
     */
    private static final Map<String, Integer> nameResIds = new HashMap<>();

    static {
        nameResIds.put("My", R.string.effect_group_my);
        nameResIds.put("Mesh", R.string.effect_group_ar_mesh);
        nameResIds.put("Expression", R.string.effect_group_expression);
        nameResIds.put("Background", R.string.effect_group_background);
        nameResIds.put("Gesture", R.string.effect_group_gesture);
        nameResIds.put("Face warp", R.string.effect_group_face_warp);
        nameResIds.put("New year", R.string.effect_group_prop_new_year);
        nameResIds.put("Thanksgiving", R.string.effect_group_thanksgiving);
        nameResIds.put("Christmas", R.string.effect_group_christmas);
        nameResIds.put("Hot", R.string.effect_group_hot);
        nameResIds.put("Sticker", R.string.effect_group_prop_sticker);
        nameResIds.put("Sweet", R.string.effect_group_sweet);
        nameResIds.put("Animal", R.string.effect_group_animal);
        nameResIds.put("Accessory", R.string.effect_group_accessory);
        nameResIds.put("Frame", R.string.effect_group_frame);
        nameResIds.put("Holiday", R.string.effect_group_holiday);
        nameResIds.put("New", R.string.effect_group_new);
        nameResIds.put("Test", R.string.test);
    }

    /**
     * Stays "none" until setViewType is called.
     */
    private String viewType = "none";
    private List<StickerItem> stickers = new ArrayList<>();
    private String name;

    public String getViewType() {
        return viewType;
    }

    // 通过map(values)获取对应的vaule（即本地化（本族语言）字）
    public String getLocalizedName(Context context) {
        Integer wordId = nameResIds.get(name);
        // With no entry, a null name included, the raw name is returned, so unknown groups are
        // shown untranslated.
        return wordId != null ? context.getString(wordId) : name;
    }

    public void addSticker(StickerItem sticker) {
        stickers.add(sticker);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStickers(List<StickerItem> stickers) {
        // A null list becomes an empty one, so getStickers and addSticker never meet null. A
        // non-null list is stored as given, so the caller's list and this group share any later
        // changes.
        this.stickers = stickers == null ? new ArrayList<StickerItem>(0) : stickers;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the group.
     */
    public List<StickerItem> getStickers() {
        return stickers;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
