/*
 * Persists the editor's settings through a single PreferenceHelper instance, with each getter
 * pairing a private key constant with the fallback returned when nothing is stored. Storage
 * location, export size bounds, feed request timestamps, recent stickers, album choice, tip and
 * storage-mode flags and collage values all go through this one store. The export size getters
 * combine one stored size index with DeviceLevel, so the same index yields larger bounds on
 * high-level devices.
 */
package com.tormero.photoeditor.utils;

import android.text.TextUtils;

import com.lb.library.preference.DefaultPreferenceSource;

/**
 * Stored editor settings: storage path, export size, request times and collage values.
 */
public class AppSettings extends com.lb.library.preference.PreferenceHelper {

    /**
     * Built during class initialization, so getInstance never returns null and needs no locking.
     */
    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
        super(new DefaultPreferenceSource());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private final String storagePathKey = "storage_path";
    private final String exportSizeKey = "export_size";
    private final String outputFormatKey = "output_format";
    private final String lastRequestTimeKey = "last_request_time";
    private final String decorateLastRequestTimeKey = "decorate_last_request_time";
    private final String templateLastRequestTimeKey = "template_last_request_time";
    private final String fontLastRequestTimeKey = "font_last_request_time";
    private final String recentlyStickerJsonKey = "recently_sticker_json";
    private final String lastOpenPagerKey = "last_open_pager";
    private final String lastOpenAlbumKey = "last_open_album";
    private final String englishLanguageKey = "is_use_english_language";
    private final String showSaveStickerTipsKey = "is_show_save_sticker_tips";
    private final String externalStorageLegacyKey = "is_external_storage_legacy";

    private final String collagePaddingKey = "collage_padding";
    private final String collageSpaceKey = "collage_space";
    private final String collageRadiusKey = "collage_radius";

    public void setCollagePadding(int padding) {
        this.putInt(collagePaddingKey, padding);
    }

    public void setStoragePath(String path) {
        this.putString(storagePathKey, path);
    }

    public void setShowSaveStickerTips(boolean value) {
        this.putBoolean(showSaveStickerTipsKey, value);
    }

    public String getStoragePath() {
        // TextUtils.isEmpty is true for null or zero length, so a blank stored value also falls
        // back to Pictures under the external storage root.
        String result = this.getString(storagePathKey, StoragePaths.externalRootPath.concat("/Pictures"));
        if (TextUtils.isEmpty(result)) {
            result = StoragePaths.externalRootPath.concat("/Pictures");
        }
        return result;
    }

    public void setCollageSpace(int space) {
        this.putInt(collageSpaceKey, space);
    }

    public void setRecentlyStickerJson(String value) {
        this.putString(recentlyStickerJsonKey, value);
    }

    public void setExternalStorageLegacy(boolean legacy) {
        this.putBoolean(externalStorageLegacyKey, legacy);
    }

    public int getExportMaxSize() {
        boolean pro = DeviceLevel.getInstance().isHighLevel();
        // The stored value is a size index, not pixels; when unset it is 2 on high-level devices
        // and 1 otherwise, so a fresh low-level device gets a maximum of 1080.
        int index = this.getInt(exportSizeKey, pro ? 2 : 1);
        if (0 == index) {

            return pro ? 1920 : 960;
        }
        if (1 == index) {
            return pro ? 2160 : 1080;
        }
        // Index 2 and any unmatched value, negative ones included, end here.
        return pro ? 4096 : 1920;
    }

    public void setCollageRadius(int radius) {
        this.putInt(collageRadiusKey, radius);
    }

    public void setLastOpenAlbum(String albumName) {
        this.putString(lastOpenAlbumKey, albumName);
    }

    public int getExportMinSize() {
        boolean pro = DeviceLevel.getInstance().isHighLevel();
        // Reads the same index as getExportMaxSize, so the pair matches: index 1 on a high-level
        // device gives a range of 1080 to 2160.
        int index = this.getInt(exportSizeKey, pro ? 2 : 1);
        if (0 == index) {
            return pro ? 960 : 480;
        }

        if (1 == index) {
            return pro ? 1080 : 640;
        }
        return pro ? 1920 : 1080;
    }

    public int getOutputFormat() {
        return this.getInt(outputFormatKey, 0);

    }

    public void updateLastRequestTime() {
        // Stores wall-clock milliseconds; the getter returns 0 until the first update, so the time
        // elapsed since it reads as very large before then.
        this.putLong(lastRequestTimeKey, System.currentTimeMillis());
    }

    public long getLastRequestTime() {
        return this.getLong(lastRequestTimeKey, 0L);
    }

    public void updateDecorateRequestTime() {
        this.putLong(decorateLastRequestTimeKey, System.currentTimeMillis());
    }

    public long getDecorateRequestTime() {
        return this.getLong(decorateLastRequestTimeKey, 0L);
    }

    public void updateTemplateRequestTime() {
        this.putLong(templateLastRequestTimeKey, System.currentTimeMillis());
    }

    public long getTemplateRequestTime() {
        return this.getLong(templateLastRequestTimeKey, 0L);
    }

    public void updateFontRequestTime() {
        this.putLong(fontLastRequestTimeKey, System.currentTimeMillis());
    }

    public long getFontRequestTime() {
        return this.getLong(fontLastRequestTimeKey, 0L);
    }

    public String getRecentlyStickerJson() {
        // Falls back to the string "0", not null.
        return this.getString(recentlyStickerJsonKey, "0");
    }

    public String getLastOpenAlbum() {
        return this.getString(lastOpenAlbumKey, "");
    }

    public boolean isShowSaveStickerTips() {
        return this.getBoolean(showSaveStickerTipsKey, true);
    }

    public boolean isExternalStorageLegacy() {
        // Defaults to true, so StoragePaths.updateRootPath tries the PhotoEditor folder on
        // external storage until this is set to false.
        return this.getBoolean(externalStorageLegacyKey, true);
    }

    /**
     * These defaults are fixed constants, not stored values, so the collage setters never change
     * what they return.
     */
    public int getCollagePaddingDefault() {
        return 30;
    }

    public int getCollageSpaceDefault() {
        return 30;
    }

    public int getCollageRadiusDefault() {
        return 30;
    }
}
