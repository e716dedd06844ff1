/*
 * Decides whether ads may be requested, using the groups stored here by name and the switches,
 * limits and counts in AdConfig. Each check fails fast: ads disabled, the type disallowed, a
 * required flag false while banners are enabled, or the type count already at its limit.
 */
package com.tormero.adv.request;

import android.app.Application;
import android.content.Context;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder {
    /**
     * Insertion-ordered, so iterating getGroups follows the order in which groups were put.
     */
    private static final Map<String, AdmobIdGroup> groups = new LinkedHashMap<>();

    public static AdmobIdGroup getGroup(String name) {
        return groups.get(name);
    }

    /**
     * Returns the live map, so entries put by callers are what getGroup finds.
     */
    public static Map<String, AdmobIdGroup> getGroups() {
        return groups;
    }

    public static int getItemCount(String name) {
        AdmobIdGroup group = groups.get(name);
        // A missing group or a null list both count as 0 ids.
        return group == null || group.getItems() == null ? 0 : group.getItems().size();
    }

    public static boolean isInterstitialAllowed() {
        // A true isAdsPersonalized refuses interstitials outright.
        if (!AdConfig.isEnabled() || AdConfig.isAdsPersonalized()) {
            return false;
        }

        int type = AdmobIdGroup.TYPE_INTERSTITIAL;
        if (!AdConfig.getTypeAllowed(type, true)) {
            return false;
        }
        if (AdConfig.isBannerEnabled()) {
            if (!AdConfig.getTypeRequired(type, true)) {
                return false;
            }
        }
        // A limit of -1, meaning no entry, is unlimited; with a limit of 3, counts 0 to 2 pass and
        // a count of 3 is refused.
        int limit = AdConfig.getTypeLimit(type, -1);
        if (limit >= 0) {
            int count = AdConfig.getTypeCount(type, 0);
            return count < limit;
        }

        return true;
    }

    /**
     * A gift page may stand in for a missing interstitial while ads are enabled and not hidden.
     */
    public static boolean isAppWallAllowed() {
        return AdConfig.isEnabled() && !AdConfig.isAdsPersonalized();
    }

    public static boolean isGroupAllowed(String name) {
        if (!AdConfig.isEnabled()) {
            if (DebugFlags.DEBUG) {
                Application app = ActivityTracker.getInstance().getApplication();
                ToastUtils.showShort(app, "Admob广告已被禁用");
            }
            return false;
        }
        // These three names are refused even when their group exists.
        if ("ADMOB_INTERSTITIAL_MAIN".equals(name))
            return false;
        if ("ADMOB_INTERSTITIAL_EXIT".equals(name))
            return false;
        if ("ADMOB_APP_OPEN".equals(name))
            return false;

        AdmobIdGroup group = getGroup(name);
        if (group == null) {
            return false;
        }

        int type = group.getType();
        if (!AdConfig.getTypeAllowed(type, true)) {
            return false;
        }
        // Interstitial groups skip the required check here, unlike in isInterstitialAllowed.
        if (AdConfig.isBannerEnabled() && type != AdmobIdGroup.TYPE_INTERSTITIAL) {
            if (!AdConfig.getTypeRequired(type, true)) {
                return false;
            }
        }

        int limit = AdConfig.getTypeLimit(type, -1);
        if (limit >= 0) {
            int count = AdConfig.getTypeCount(type, 0);
            return count < limit;
        }

        return true;
    }

    /**
     * Implemented in native code; each returns a list of groups for the given context.
     */
    private static native List<AdmobIdGroup> generateAdmobGroups(Context context);

    private static native List<AdmobIdGroup> generateAdmobTestGroups(Context context);

}
