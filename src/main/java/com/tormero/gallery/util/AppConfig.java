/*
 * Holds app settings as public static fields with built-in defaults, which loadConfig overwrites
 * from AppPrefs. Fields that loadConfig does not touch keep their defaults until other code sets
 * them.
 */
package com.tormero.gallery.util;

public class AppConfig {

    /**
     * Filled from AppPrefs.getDateViewType in loadConfig.
     */
    public static int sortMode;

    public static int trashTime = 30;

    public static int slidePlayTime = 3;

    public static int autoSlideTime = 8;

    public static boolean showHidden;

    public static boolean hidePic;

    public static boolean autoPlay = true;

    public static boolean hideVideo;

    public static boolean showSDLogo = true;

    public static boolean hideTrash;

    public static boolean enableLock;


    public static int columnCount = 3;

    public static int maxRecentItems = 4;

    public static int lastVersion;

    public static int viewMode;


    /**
     * These sort, mode and type values are plain static ints, not constants, so any code can
     * reassign them.
     */
    public static int SORT_BY_NAME = 2;

    public static int SORT_BY_DATE = 1;


    public static int MODE_SINGLE = 1;

    public static int MODE_MULTI = 2;

    public static int TYPE_PHOTO = 1;

    public static int TYPE_VIDEO = 2;


    public static void loadConfig() {
        sortMode = AppPrefs.getInstance().getDateViewType();

        trashTime = AppPrefs.getInstance().getTrashTime();

        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number.
        slidePlayTime = Integer.parseInt(AppPrefs.getInstance().getSlideTime());

        autoSlideTime = Integer.parseInt(AppPrefs.getInstance().getAutoSlideTime());

        hidePic = AppPrefs.getInstance().isHidePic();

        hideVideo = AppPrefs.getInstance().isHideVideo();

        showSDLogo = AppPrefs.getInstance().isShowSdLogo();

        hideTrash = AppPrefs.getInstance().isHideTrash();

        // A non-zero auto column value wins; otherwise the column size is capped at 5, so 7 gives
        // 5 and 3 gives 3.
        maxRecentItems = AppPrefs.getInstance().getImageAutoColumn() != 0 ? AppPrefs.getInstance().getImageAutoColumn() : Math.min(AppPrefs.getInstance().getColumnsSize(), 5);

        columnCount = AppPrefs.getInstance().getAlbumViewSize();
    }
}
