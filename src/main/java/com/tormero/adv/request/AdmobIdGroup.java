/*
 * Describes one named ad group: its type constant and the list of unit ids it holds.
 * RequestBuilder looks groups up by name strings such as these constants.
 */
package com.tormero.adv.request;

import java.util.ArrayList;

public class AdmobIdGroup {
    /**
     * These type codes also serve as keys for AdConfig's per-type allowed, required, limit and
     * count maps.
     */
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_RECTANGLE = 3;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_REWARD = 5;
    public static final int TYPE_APP_OPEN = 6;

    public static final int TYPE_REWARD_INTERSTITIAL = 7;
    public static final int TYPE_NATIVE_BANNER = 8;
    public static final int TYPE_INTERSTITIAL_NATIVE = 9;
    public static final int TYPE_NATIVE_FULL_SCREEN = 10;

    /**
     * RequestBuilder.isGroupAllowed always refuses three of these names: the main interstitial,
     * the exit interstitial and app-open.
     */
    public static final String NAME_ADMOB_BANNER = "ADMOB_BANNER";
    public static final String NAME_ADMOB_NATIVE_BANNER = "ADMOB_NATIVE_BANNER";

    public static final String NAME_ADMOB_INTERSTITIAL_MAIN = "ADMOB_INTERSTITIAL_MAIN";
    public static final String NAME_ADMOB_INTERSTITIAL_EXIT = "ADMOB_INTERSTITIAL_EXIT";
    public static final String NAME_ADMOB_INTERSTITIAL_NATIVE = "ADMOB_INTERSTITIAL_NATIVE";
    public static final String NAME_ADMOB_INTERSTITIAL_FEATURES = "ADMOB_INTERSTITIAL_FEATURES";

    public static final String NAME_ADMOB_APP_OPEN = "ADMOB_APP_OPEN";

    public static final String NAME_ADMOB_RECTANGLE = "ADMOB_RECTANGLE";
    public static final String NAME_ADMOB_NATIVE_EXIT = "ADMOB_NATIVE_EXIT";
    public static final String NAME_ADMOB_NATIVE_FULL_SCREEN = "ADMOB_NATIVE_FULL_SCREEN";

    public static final String NAME_ADMOB_NATIVE = "ADMOB_NATIVE";
    public static final String NAME_ADMOB_VIDEO_REWARD = "ADMOB_VIDEO_REWARD";
    public static final String NAME_ADMOB_REWARD_INTERSTITIAL = "ADMOB_REWARD_INTERSTITIAL";

    private String id;
    /**
     * The reference is final, but getItems hands out the list itself, so callers share it and can
     * change it.
     */
    private final ArrayList<String> items;
    private int type;
    private String name;

    private AdmobIdGroup(String name, int type, ArrayList<String> items) {
        super();
        this.name = name;
        this.type = type;
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Changing the type of a stored group changes which AdConfig entries isGroupAllowed consults
     * for it.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Calls items.toString, so it needs a non-null list, whereas RequestBuilder.getItemCount
        // treats a null list as 0.
        return "AdmobIdGroup{" + "name='" + name + '\'' + ", type=" + type + ", items=" + items.toString() + '}';
    }
}
