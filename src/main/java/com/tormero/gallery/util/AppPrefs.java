/*
 * Keeps the gallery's user settings in two private SharedPreferences files, "image_preference" and
 * "app_sp", behind a lazily created singleton that holds no state of its own. Every accessor
 * except isDisabledFeature gets the application from ActivityTracker on each call, opens the file,
 * and either reads a key with a fixed fallback or writes it with apply(). Getters return their
 * fallback until the matching setter has run, so each default below is also the first-launch
 * value. setColumnsSize and setAlbumViewSize also copy their argument into static fields on
 * AppConfig, and setColumnsSize clears the stored auto column value. The three toggle methods read
 * the current flag through their getter and store its negation.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityTracker;

public class AppPrefs {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to a partly built object.
     */
    private static volatile AppPrefs instance;

    /**
     * Private so that getInstance is the only way to get an object; nothing is cached here, so
     * every read goes back to SharedPreferences.
     */
    private AppPrefs() {
    }

    /**
     * The first null check skips the lock once the object exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike most settings, this one lives in the "image_preference" file, so it must be read back
     * through getLastTabIndex and not from "app_sp".
     */
    public void setLastTabIndex(int newLastTabIndex) {
        // SP说明：image_preference
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("image_preference", Context.MODE_PRIVATE);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value. No write failure is reported to the
        // caller.
        prefs.edit().putInt("key_last_tab_index", newLastTabIndex).apply();
    }

    public int getLastTabIndex() {
        // SP说明：image_preference
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("image_preference", Context.MODE_PRIVATE);
        // Returns 0 when no tab index has been saved.
        return prefs.getInt("key_last_tab_index", 0);
    }

    /**
     * setColumnsSize writes 0 here every time the column count changes.
     */
    public void setImageAutoColumn(int newImageAutoColumn) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_image_auto_column", newImageAutoColumn).apply();
    }

    public int getImageAutoColumn() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The fallback 0 matches the value setColumnsSize writes, so a reset value and a
        // never-saved value read the same.
        return prefs.getInt("key_image_auto_column", 0);
    }

    /**
     * Stored in "image_preference" along with the last tab index.
     */
    public void setAlbumListDivide(int newAlbumListDivide) {
        // SP说明：image_preference
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("image_preference", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_album_list_divide", newAlbumListDivide).apply();
    }

    public int getAlbumListDivide() {
        // SP说明：image_preference
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("image_preference", Context.MODE_PRIVATE);
        // Returns 5 until a value is saved.
        return prefs.getInt("key_album_list_divide", 5);
    }


    public void setBottomToTopSlide(boolean isSlide) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_bottom_to_top_slide", isSlide);
        editor.apply();
    }

    public boolean isBottomToTopSlide() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_bottom_to_top_slide", false);
    }


    /**
     * Updates AppConfig.maxRecentItems, stores the size under "columns_size", and then resets the
     * auto column value, in that order.
     */
    public void setColumnsSize(int size) {
        // SP说明：app_sp
        AppConfig.maxRecentItems = size;
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        sp.edit().putInt("columns_size", size).apply();
        // Clears the auto column choice whenever the column count changes. For example,
        // setColumnsSize(5) leaves "columns_size" at 5 and "key_image_auto_column" at 0. The two
        // keys are committed by separate apply() calls.
        setImageAutoColumn(0);
    }

    public int getColumnsSize() {
        // SP说明：app_sp
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 4 until setColumnsSize runs.
        return sp.getInt("columns_size", 4);
    }

    public void setAlbumViewSize(int size) {
        // AppConfig.columnCount is set before the value is stored, so code that reads the field
        // sees the new size even before the write completes.
        AppConfig.columnCount = size;
        // SP说明：app_sp
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_album_view_size", size);
        editor.apply();
    }

    public int getAlbumViewSize() {
        // SP说明：app_sp
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 3 when nothing is saved. This reads the stored key, not AppConfig.columnCount.
        return sp.getInt("key_album_view_size", 3);
    }

    public void setAutoPlaySlide(boolean isPlay) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_auto_play_slide", isPlay);
        editor.apply();
    }

    public boolean isAutoPlaySlide() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_auto_play_slide", false);
    }

    public void setViewAsList(boolean isList) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_view_as_list", isList);
        editor.apply();
    }

    public boolean isViewAsList() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Defaults to true, unlike the other display flags here, which default to false.
        return prefs.getBoolean("is_view_as_list", true);
    }

    public void setSlideTime(int time) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The seconds value is stored as a String, so setSlideTime(5) saves "5". The getter
        // returns the String, and callers parse it themselves.
        editor.putString("slide_time", String.valueOf(time));
        editor.apply();
    }

    public String getSlideTime() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns "3" when no slide time is saved.
        return prefs.getString("slide_time", "3");
    }

    public void setAutoSlideTime(int autoSlideTime) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a String in the same way as slide_time; setAutoSlideTime(10) saves "10".
        editor.putString("auto_slide_time", String.valueOf(autoSlideTime));
        editor.apply();
    }

    public String getAutoSlideTime() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns "8" when nothing is saved.
        return prefs.getString("auto_slide_time", "8");
    }

    public void setShowPicTime(boolean isShowTime) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_show_pic_time", isShowTime);
        editor.apply();
    }

    public boolean isShowPicTime() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show_pic_time", false);
    }

    public void setShowPicAddr(boolean isShowAddr) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_show_pic_addr", isShowAddr);
        editor.apply();
    }

    public boolean isShowPicAddr() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show_pic_addr", false);
    }

    public void setHidePic(boolean isHide) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_hide_pic", isHide);
        editor.apply();
    }

    public boolean isHidePic() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The picture and video hide flags default to false; the trash hide flag defaults to true.
        return prefs.getBoolean("is_hide_pic", false);
    }

    public void setHideVideo(boolean isHide) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_hide_video", isHide);
        editor.apply();
    }

    public boolean isHideVideo() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_hide_video", false);
    }

    public void setHideTrash(boolean isHide) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_hide_trash", isHide);
        editor.apply();
    }

    public boolean isHideTrash() {
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns true when the flag has never been written, so a new install treats the trash as
        // hidden.
        return prefs.getBoolean("is_hide_trash", true);
    }

    public void setTrashTime(int time) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("trash_time", time);
        editor.apply();
    }

    public int getTrashTime() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 0 when no trash time is saved.
        return prefs.getInt("trash_time", 0);
    }

    public void setSuffleSlide(boolean isSuffle) {
        // SP说明：app_sp
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_suffle_slide", isSuffle).apply();
    }

    public boolean isSuffleSlide() {
        // SP说明：app_sp
        SharedPreferences sp = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return sp.getBoolean("is_suffle_slide", false);
    }

    public void setSlideAnimType(int animType) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_slide_anim_type", animType).apply();
    }

    public int getSlideAnimType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 0 until an animation type is saved.
        return prefs.getInt("key_slide_anim_type", 0);
    }


    public void setShowLocationAlbum(boolean isShowLocation) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_is_show_location_album", isShowLocation);
        editor.apply();
    }

    public boolean isShowLocationAlbum() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Defaults to true, as does the SD logo flag below.
        return prefs.getBoolean("key_is_show_location_album", true);
    }

    public void setShowSdLogo(boolean isShowSdLogo) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_is_show_sd_logo", isShowSdLogo).apply();
    }

    public boolean isShowSdLogo() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_is_show_sd_logo", true);
    }

    public boolean isDisabledFeature() {
        // Always returns false without reading any stored value.
        return false;
    }

    public void setDayNight(boolean isDay) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The stored value is the day state, while the getter below reports night, so the two are
        // opposites.
        prefs.edit().putBoolean("key_day_night", isDay).apply();
    }

    public boolean isNightMode() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Inverts the stored day flag. With nothing saved, getBoolean gives true and this returns
        // false. After setDayNight(false), it returns true.
        return !prefs.getBoolean("key_day_night", true);
    }

    public void setReplaceCollagePathVersion(boolean isReplaced) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_replace_collage_path_version", isReplaced).apply();
    }

    public boolean isReplaceCollagePathVersion() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns false until setReplaceCollagePathVersion(true) has stored the flag.
        return prefs.getBoolean("key_replace_collage_path_version", false);
    }

    public void setMiuiShortcutPermission(boolean isGranted) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_miui_shortcut_permission", isGranted).apply();
    }

    public boolean isMiuiShortcutPermission() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns false until a grant has been recorded.
        return prefs.getBoolean("key_miui_shortcut_permission", false);
    }


    public void setAutoPlayVideo(boolean autoPlayVideo) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_auto_play_video", autoPlayVideo).apply();
    }

    public boolean isAutoPlayVideo() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns false when no choice has been saved.
        return prefs.getBoolean("key_auto_play_video", false);
    }

    // 存储搜索历史
    public void setSearchHistory(String history) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The whole history is one String. How entries are joined inside it is left to the
        // callers.
        prefs.edit().putString("search_history", history).apply();
    }

    // 获取搜索历史
    public String getSearchHistory() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns null, not an empty String, when no history was ever saved, so callers must check
        // for null before parsing.
        return prefs.getString("search_history", null);
    }

    // 主相册的排序方式
    public void setAlbumSortType(int sortType) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_album_sort_type", sortType).apply();
    }

    // 主相册的排序方式
    public int getAlbumSortType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 0 when unset. The other-album default is 1 and the in-album image default is 3,
        // so each list starts with its own sort type.
        return prefs.getInt("key_album_sort_type", 0);
    }

    // 主相册的反转排序
    public boolean isMainAlbumSortReverse() {
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns false until the first toggle.
        return prefs.getBoolean("key_main_album_sort_reverse", false);
    }

    // 主相册的反转排序
    public void toggleMainAlbumSortReverse() {
        // Derives the new value from the getter, so the first call on a fresh install reads false
        // and stores true. There is no setter that takes an explicit value.
        boolean isReverse = !isMainAlbumSortReverse();
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_main_album_sort_reverse", isReverse).apply();
    }

    // 其他相册的排序方式
    public void setOtherAlbumSortType(int sortType) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_other_album_sort_type", sortType).apply();
    }

    // 其他相册的排序方式
    public int getOtherAlbumSortType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 1 when unset, which differs from the main album's default of 0.
        return prefs.getInt("key_other_album_sort_type", 1);
    }

    // 其他相册的反转排序
    public void toggleOtherAlbumSortReverse() {
        // The read and the write are separate steps on the same key; each call flips whatever
        // value is currently stored.
        boolean isReverse = !isOtherAlbumSortReverse();
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_other_album_sort_reverse", isReverse).apply();
    }

    // 其他相册的反转排序
    public boolean isOtherAlbumSortReverse() {
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_other_album_sort_reverse", false);
    }

    // 相册里照片的排序方式
    public void setAlbumImageSortType(int sortType) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_album_image_sort_type", sortType).apply();
    }

    // 相册里照片的排序方式
    public int getAlbumImageSortType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns 3 when no image sort type has been saved.
        return prefs.getInt("key_album_image_sort_type", 3);
    }

    // 相册里照片的反转排序
    public boolean isAlbumImageSortReverse() {
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_album_image_sort_reverse", false);
    }

    // 相册里照片的反转排序
    public void toggleAlbumImageSortReverse() {
        // Flips the stored reverse flag for images inside an album, independently of the two
        // album-list reverse flags.
        boolean isReverse = !isAlbumImageSortReverse();
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_album_image_sort_reverse", isReverse).apply();
    }

    // 相册里照片的时间线显示方式
    public void setAlbumImageTimeline(boolean isTimeline) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_is_album_image_timeline", isTimeline).apply();
    }

    // 相册里照片的时间线显示方式
    public boolean isAlbumImageTimeline() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns true when unset, so albums open in timeline layout by default.
        return prefs.getBoolean("key_is_album_image_timeline", true);
    }

    public void setVideoAlbumShowType(boolean isTimeline) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The boolean argument is stored unchanged under "key_video_album_show_type".
        prefs.edit().putBoolean("key_video_album_show_type", isTimeline).apply();
    }

    public boolean isVideoAlbumShowType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Returns true until a value is saved.
        return prefs.getBoolean("key_video_album_show_type", true);
    }

    public void setDateViewType(int type) {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("key_date_view_type", type).apply();
    }

    public int getDateViewType() {
        // SP说明：app_sp
        SharedPreferences prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The fallback is AppConfig.viewMode, read at the time of the call, so until a type is
        // saved, the result follows whatever that field currently holds.
        return prefs.getInt("key_date_view_type", AppConfig.viewMode);
    }

}
