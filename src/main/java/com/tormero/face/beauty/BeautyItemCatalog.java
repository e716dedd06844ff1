/*
 * Builds the fixed list of beauty settings in four groups tagged by type 0 to 3: skin, shape,
 * makeup and filter, as the section headings and exception messages name them. Each call creates
 * new BeautyItem objects through one factory method, so every caller owns its own copies and may
 * change them freely. In debug builds a size check after each group throws when the running total
 * differs from the expected count. The identity string of each item is the key BeautyManager uses
 * both for its map and for stored preferences.
 */
package com.tormero.face.beauty;

import com.lb.library.DebugFlags;
import com.tormero.beautycam.R;
import com.tormero.face.entity.BeautyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; getBeautyItems is its only public entry point.
 */
public class BeautyItemCatalog {

    private static BeautyItem createBeautyItem(int type, String identity, int iconId, int nameId, float maxValue, float offValue, float presetValue) {
        BeautyItem beautyItem = new BeautyItem();
        beautyItem.setType(type);
        beautyItem.setIconId(iconId);
        beautyItem.setNameId(nameId);
        beautyItem.setFuKey(identity);
        beautyItem.setMaxValue(maxValue);
        beautyItem.setOffValue(offValue);
        beautyItem.setPresetValue(presetValue);
        // Value starts equal to the preset, so a new item reads as unchanged from its default
        // until BeautyManager replaces it with a stored or off value.
        beautyItem.setValue(presetValue);
        return beautyItem;
    }

    /**
     * Returns a new mutable list on every call in the fixed order skin, shape, makeup, filter;
     * BeautyManager keeps that order in its LinkedHashMap and in the order of its callbacks.
     */
    public static List<BeautyItem> getBeautyItems() {
        // 53 is the total of the four groups, 7 + 15 + 6 + 25, and matches the last debug check;
        // it only sizes the backing array, so an extra item still fits.
        List<BeautyItem> list = new ArrayList<>(53);

        // 美肤
        list.add(createBeautyItem(0, "blur_level", R.drawable.vector_blur_level, R.string.beauty_box_blur_level, 6.00f, 0.00f, 0.70f));
        // The three floats are max, off and preset: blur_level runs up to 6.00, is off at 0.00 and
        // starts at 0.70, while color_level and red_level run up to 2.00 and every other item up
        // to 1.00.
        list.add(createBeautyItem(0, "color_level", R.drawable.vector_color_level, R.string.beauty_box_color_level, 2.00f, 0.00f, 0.15f));
        list.add(createBeautyItem(0, "red_level", R.drawable.vector_red_level, R.string.beauty_box_red_level, 2.00f, 0.00f, 0.25f));
        list.add(createBeautyItem(0, "eye_bright", R.drawable.vector_eye_bright, R.string.beauty_box_eye_bright, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(0, "tooth_whiten", R.drawable.vector_tooth_whiten, R.string.beauty_box_tooth_whiten, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(0, "remove_pouch_strength", R.drawable.vector_pouch, R.string.beauty_micro_pouch, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(0, "remove_nasolabial_folds_strength", R.drawable.vector_nasolabial, R.string.beauty_micro_nasolabial, 1.00f, 0.00f, 0.00f));
        // The checks compare the running total, not the group size: 7 skin items, then 7 + 15 =
        // 22, 22 + 6 = 28 and 28 + 25 = 53, so adding an item to one group means raising the
        // threshold of that group and every later one. With DebugFlags.DEBUG false no check runs.
        if (DebugFlags.DEBUG && (list.size() != 7)) {
            throw new IllegalArgumentException("Beauty Skin size is error!");
        }

        // 美型
        list.add(createBeautyItem(1, "cheek_thinning", R.drawable.vector_cheek_thinning, R.string.beauty_box_cheek_thinning, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(1, "cheek_v", R.drawable.vector_cheek_v, R.string.beauty_box_cheek_v, 1.00f, 0.00f, 0.50f));
        list.add(createBeautyItem(1, "cheek_narrow_v2", R.drawable.vector_cheek_narrow, R.string.beauty_box_cheek_narrow, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(1, "cheek_small_v2", R.drawable.vector_cheek_small, R.string.beauty_box_cheek_small, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(1, "eye_enlarging_v2", R.drawable.vector_eye_enlarge, R.string.beauty_box_eye_enlarge, 1.00f, 0.00f, 0.50f));
        // Seven shape items (chin, forehead, mouth, eye space, eye rotate, long nose, philtrum)
        // are off at 0.50, the middle of their 0 to 1 range; chin, forehead and mouth start below
        // that, at 0.30, 0.30 and 0.40.
        list.add(createBeautyItem(1, "intensity_chin", R.drawable.vector_intensity_chin, R.string.beauty_box_intensity_chin, 1.00f, 0.50f, 0.30f));
        list.add(createBeautyItem(1, "intensity_forehead_v2", R.drawable.vector_ntensity_forehead, R.string.beauty_box_intensity_forehead, 1.00f, 0.50f, 0.30f));
        list.add(createBeautyItem(1, "intensity_nose_v2", R.drawable.vector_intensity_nose, R.string.beauty_box_intensity_nose, 1.00f, 0.00f, 0.50f));
        list.add(createBeautyItem(1, "intensity_mouth", R.drawable.vector_intensity_mouth, R.string.beauty_box_intensity_mouth, 1.00f, 0.50f, 0.40f));
        list.add(createBeautyItem(1, "intensity_canthus", R.drawable.vector_canthus, R.string.beauty_micro_canthus, 1.00f, 0.00f, 0.00f));
        list.add(createBeautyItem(1, "intensity_eye_space", R.drawable.vector_eye_distance, R.string.beauty_micro_eye_space, 1.00f, 0.50f, 0.50f));
        list.add(createBeautyItem(1, "intensity_eye_rotate", R.drawable.vector_slant, R.string.beauty_micro_eye_rotate, 1.00f, 0.50f, 0.50f));
        list.add(createBeautyItem(1, "intensity_long_nose", R.drawable.vector_nose_length, R.string.beauty_micro_long_nose, 1.00f, 0.50f, 0.50f));
        list.add(createBeautyItem(1, "intensity_philtrum", R.drawable.vector_philtrum, R.string.beauty_micro_philtrum, 1.00f, 0.50f, 0.50f));
        list.add(createBeautyItem(1, "intensity_smile", R.drawable.vector_smile, R.string.beauty_micro_smile, 1.00f, 0.00f, 0.00f));
        if (DebugFlags.DEBUG && (list.size() != 22)) {
            throw new IllegalArgumentException("Beauty Shape size is error!");
        }

        // 美妆
        list.add(createBeautyItem(2, "xiaoqingxin4", R.drawable.filter_fu_peach_blossom, R.string.makeup_peach_blossom, 1.0f, 0.0f, 0.9f));
        // Makeup items run from 0.0 to 1.0 and start at 0.9 or 1.0.
        list.add(createBeautyItem(2, "lengsediao4", R.drawable.filter_fu_grapefruit, R.string.makeup_grapefruit, 1.0f, 0.0f, 1.0f));
        list.add(createBeautyItem(2, "xiaoqingxin1", R.drawable.filter_fu_clear, R.string.makeup_clear, 1.0f, 0.0f, 0.9f));
        list.add(createBeautyItem(2, "xiaoqingxin3", R.drawable.filter_fu_boyfriend, R.string.makeup_boyfriend, 1.0f, 0.0f, 1.0f));
        list.add(createBeautyItem(2, "gexing7", R.drawable.filter_fu_pandora, R.string.filter_fu_pandora, 1.0f, 0.0f, 0.9f));
        list.add(createBeautyItem(2, "gexing10", R.drawable.filter_fu_dream, R.string.filter_fu_dream, 1.0f, 0.0f, 1.0f));
        if (DebugFlags.DEBUG && (list.size() != 28)) {
            throw new IllegalArgumentException("Beauty Makeup size is error!");
        }

        // 滤镜
        list.add(createBeautyItem(3, "origin", R.drawable.filter_fu_origin, R.string.filter_fu_origin, 1.0f, 0.0f, 0.7f));
        // Every filter shares the range 0.0 to 1.0 and preset 0.7, so filters differ only by
        // identity, icon and name; BeautyManager.getOriginFilter looks up this exact "origin"
        // identity, so renaming it breaks that lookup.
        list.add(createBeautyItem(3, "fennen8", R.drawable.filter_fu_ruddy, R.string.filter_fu_ruddy, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "fennen1", R.drawable.filter_fu_pink, R.string.filter_fu_pink, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "fennen5", R.drawable.filter_fu_elegant, R.string.filter_fu_elegant, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "bailiang2", R.drawable.filter_fu_lively, R.string.filter_fu_lively, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "fennen7", R.drawable.filter_fu_mint, R.string.filter_fu_mint, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "bailiang3", R.drawable.filter_fu_nature, R.string.filter_fu_nature, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "xiaoqingxin6", R.drawable.filter_fu_fresh, R.string.filter_fu_fresh, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "ziran5", R.drawable.filter_fu_shimmer, R.string.filter_fu_shimmer, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "nuansediao1", R.drawable.filter_fu_warm_tone, R.string.filter_fu_warm_tone, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "nuansediao2", R.drawable.filter_fu_delta, R.string.filter_fu_delta, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "ziran1", R.drawable.filter_fu_summer, R.string.filter_fu_summer, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "bailiang6", R.drawable.filter_fu_bright, R.string.filter_fu_bright, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "bailiang5", R.drawable.filter_fu_light, R.string.filter_fu_light, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "fennen6", R.drawable.filter_fu_vitality, R.string.filter_fu_vitality, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "gexing1", R.drawable.filter_fu_electric, R.string.filter_fu_electric, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "gexing3", R.drawable.filter_fu_warm, R.string.filter_fu_warm, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "gexing9", R.drawable.filter_fu_japanese, R.string.filter_fu_japanese, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "heibai1", R.drawable.filter_fu_retro, R.string.filter_fu_retro, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "zhiganhui2", R.drawable.filter_fu_dawn, R.string.filter_fu_dawn, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "zhiganhui8", R.drawable.filter_fu_cold, R.string.filter_fu_cold, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "lengsediao1", R.drawable.filter_fu_cold_tone, R.string.filter_fu_cold_tone, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "lengsediao3", R.drawable.filter_fu_blossom, R.string.filter_fu_blossom, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "lengsediao10", R.drawable.filter_fu_moonlight, R.string.filter_fu_moonlight, 1.0f, 0.0f, 0.7f));
        list.add(createBeautyItem(3, "lengsediao11", R.drawable.filter_fu_cold_jade, R.string.filter_fu_cold_jade, 1.0f, 0.0f, 0.7f));
        if (DebugFlags.DEBUG && (list.size() != 53)) {
            throw new IllegalArgumentException("Beauty Filter size is error!");
        }

        return list;
    }

}
