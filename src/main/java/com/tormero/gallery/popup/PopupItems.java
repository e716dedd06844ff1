/*
 * Builds menu item lists for the gallery's popups from the current values in AppConfig and
 * AppPrefs. Each method returns a new list in display order and ticks, through the hook factories,
 * the row that matches the stored setting. A popup therefore reflects the setting as it stands
 * when the list is built. Lists with formatted text use the application from ActivityTracker to
 * load the strings and store plain numbers as the row's resId.
 */
package com.tormero.gallery.popup;

import com.lb.library.ActivityTracker;
import com.tormero.beautycam.R;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class PopupItems {
    /**
     * Four rows for 2 to 5 columns. resId is the count itself, and the row equal to
     * AppConfig.maxRecentItems gets the tick; for example, a value of 4 ticks the third row. A
     * value outside 2 to 5 ticks none.
     */
    public static List<MenuItem> getColumnItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        String itemText2 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(2));
        String itemText3 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(3));
        String itemText4 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(4));
        String itemText5 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(5));
        items.add(AppConfig.maxRecentItems == 2 ? MenuItem.createWithHookAndText(2, itemText2)
                : MenuItem.createWithText(2, itemText2));
        items.add(AppConfig.maxRecentItems == 3 ? MenuItem.createWithHookAndText(3, itemText3)
                : MenuItem.createWithText(3, itemText3));
        items.add(AppConfig.maxRecentItems == 4 ? MenuItem.createWithHookAndText(4, itemText4)
                : MenuItem.createWithText(4, itemText4));
        items.add(AppConfig.maxRecentItems == 5 ? MenuItem.createWithHookAndText(5, itemText5)
                : MenuItem.createWithText(5, itemText5));
        return items;
    }

    public static List<MenuItem> getSortItems(boolean albumItem) {
        AppPrefs ap = AppPrefs.getInstance();
        // The stored value picks the ticked row by code: 0 default, 1 name, 2 count, 7 last
        // modified, 3 date, 4 custom. Any other value leaves every row unticked.
        int sort = albumItem ? ap.getAlbumSortType() : ap.getOtherAlbumSortType();
        List<MenuItem> items = new ArrayList<MenuItem>();
        // The default row exists only in the album list, so in the other-album list a stored 0
        // ticks nothing.
        if (albumItem) {
            items.add(sort == 0 ? MenuItem.createWithHook(R.string.sort_default) : MenuItem
                    .create(R.string.sort_default));
        }
        items.add(sort == 1 ? MenuItem.createWithHook(R.string.sort_by_name) : MenuItem
                .create(R.string.sort_by_name));
        items.add(sort == 2 ? MenuItem.createWithHook(R.string.sort_by_count) : MenuItem
                .create(R.string.sort_by_count));
        items.add(sort == 7 ? MenuItem.createWithHook(R.string.sort_by_last_modify) : MenuItem
                .create(R.string.sort_by_last_modify));
        items.add(sort == 3 ? MenuItem.createWithHook(R.string.sort_by_date) : MenuItem
                .create(R.string.sort_by_date));
        items.add(sort == 4 ? MenuItem.createWithHook(R.string.custom) : MenuItem
                .create(R.string.custom));
        // The reverse row is always last and never ticked.
        items.add(MenuItem.create(R.string.sort_reverse));
        return items;
    }

    /**
     * Same shape as getColumnItems, but for 2 to 4, keyed on AppConfig.columnCount and reusing the
     * columns_format string.
     */
    public static List<MenuItem> getRowItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        String itemText2 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(2));
        String itemText3 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(3));
        String itemText4 = ActivityTracker.getInstance().getApplication()
                .getString(R.string.columns_format, String.valueOf(4));
        items.add(AppConfig.columnCount == 2 ? MenuItem.createWithHookAndText(2, itemText2)
                : MenuItem.createWithText(2, itemText2));
        items.add(AppConfig.columnCount == 3 ? MenuItem.createWithHookAndText(3, itemText3)
                : MenuItem.createWithText(3, itemText3));
        items.add(AppConfig.columnCount == 4 ? MenuItem.createWithHookAndText(4, itemText4)
                : MenuItem.createWithText(4, itemText4));

        return items;
    }

    public static List<MenuItem> getFolderViewItems() {
        // A true value ticks the timeline row and a false value ticks the folder row, so exactly
        // one of the two is ticked.
        boolean showByFolder = AppPrefs.getInstance().isVideoAlbumShowType();
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(showByFolder ? MenuItem.create(R.string.folder) : MenuItem
                .createWithHook(R.string.folder));
        items.add(showByFolder ? MenuItem.createWithHook(R.string.timeline) : MenuItem
                .create(R.string.timeline));
        return items;
    }

    public static List<MenuItem> getViewModeItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        // A true value ticks the timeline row and a false value ticks the grid row.
        boolean showByTimeline = AppPrefs.getInstance().isAlbumImageTimeline();
        items.add(showByTimeline ? MenuItem.create(R.string.view_as_grid) : MenuItem
                .createWithHook(R.string.view_as_grid));
        items.add(showByTimeline ? MenuItem.createWithHook(R.string.timeline) : MenuItem
                .create(R.string.timeline));
        return items;
    }

    public static List<MenuItem> getSortByItems() {
        // Ticks by the album image sort value: 1 image name, 5 path, 2 size, 7 last modified, 3
        // date, 6 random. Other values leave all rows unticked, and the reverse row is never
        // ticked.
        int sort = AppPrefs.getInstance().getAlbumImageSortType();
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(sort == 1 ? MenuItem.createWithHook(R.string.sort_by_image_name) : MenuItem
                .create(R.string.sort_by_image_name));
        items.add(sort == 5 ? MenuItem.createWithHook(R.string.sort_by_path) : MenuItem
                .create(R.string.sort_by_path));
        items.add(sort == 2 ? MenuItem.createWithHook(R.string.size) : MenuItem.create(R.string.size));
        items.add(sort == 7 ? MenuItem.createWithHook(R.string.sort_by_last_modify) : MenuItem
                .create(R.string.sort_by_last_modify));
        items.add(sort == 3 ? MenuItem.createWithHook(R.string.sort_by_date) : MenuItem.create(R.string.sort_by_date));
        items.add(sort == 6 ? MenuItem.createWithHook(R.string.sort_by_random) : MenuItem
                .create(R.string.sort_by_random));
        items.add(MenuItem.create(R.string.sort_reverse));
        return items;
    }

    /**
     * Neither row is ticked. resId 0 and 1 act only as identifiers, and the text comes from the
     * select and sort_default strings.
     */
    public static List<MenuItem> getSelectItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(MenuItem.createWithText(0, ActivityTracker.getInstance().getApplication()
                .getString(R.string.select)));
        items.add(MenuItem.createWithText(1, ActivityTracker.getInstance().getApplication()
                .getString(R.string.sort_default)));
        return items;
    }

    /**
     * Plain action rows with no tick, labelled by string resources alone.
     */
    public static List<MenuItem> getRotateItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(MenuItem.create(R.string.rotate_left));
        items.add(MenuItem.create(R.string.rotate_right));
        items.add(MenuItem.create(R.string.rotate_180));
        return items;
    }

    public static List<MenuItem> getDateViewItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        // The day row is ticked when AppConfig.sortMode equals AppConfig.viewMode, and the month
        // row when it equals AppConfig.TYPE_PHOTO. The two checks are independent of each other.
        items.add(AppConfig.sortMode == AppConfig.viewMode ? MenuItem.createWithHook(R.string.date_view_day) : MenuItem
                .create(R.string.date_view_day));
        items.add(AppConfig.sortMode == AppConfig.TYPE_PHOTO ? MenuItem.createWithHook(R.string.date_view_month)
                : MenuItem.create(R.string.date_view_month));
        return items;
    }

}
