/*
 * Collects app-wide flags, the admob version string, preload ad names and group names for JSON
 * reporting. Setters overwrite the scalar fields, but the two lists follow different rules: group
 * names accumulate on every add, while preload names are filled only once.
 */
package com.tormero.test.data;

import com.lb.library.ArrayHelper;
import com.tormero.adv.request.AdmobIdGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestOtherConfigure {


    private boolean debug;

    private boolean hideEnterAd;

    private boolean hideAllAds;

    private boolean statisticsSdkPreInited;

    private boolean statisticsSdkInited;

    private String admobVersion;

    private List<String> preloadAds = new ArrayList<>();

    private List<String> admobGroupNames = new ArrayList<>();

    /**
     * Both lists are written as JSON arrays, with an empty list written as []. A null admobVersion
     * drops its key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mDebug", debug);
        jsonObject.put("mHideEnterAd", hideEnterAd);
        jsonObject.put("mHideAllAds", hideAllAds);
        jsonObject.put("mStatisticsSdkPreInited", statisticsSdkPreInited);
        jsonObject.put("mStatisticsSdkInited", statisticsSdkInited);
        jsonObject.put("mAdmobVersion", admobVersion);
        jsonObject.put("mPreloadAds", JsonUtils.toJsonArray(preloadAds));
        jsonObject.put("mAdmobGroupNames", JsonUtils.toJsonArray(admobGroupNames));

        return jsonObject;
    }

    public void setAdmobVersion(String admobVersion) {
        this.admobVersion = admobVersion;
    }

    /**
     * Adds the map's keys in the map's own iteration order. Nothing removes duplicates, so adding
     * the same group map twice lists each name twice. A null map throws NullPointerException at
     * keySet.
     */
    public void addAdmobGroupNames(Map<String, AdmobIdGroup> admobGroupNames) {
        this.admobGroupNames.addAll(admobGroupNames.keySet());
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Copies the array only while the list is empty and ArrayHelper.length reports at least one
     * element, so the first non-empty array wins. For example, {"a","b"} followed by {"c"} leaves
     * [a, b], and an empty first call does not block a later one.
     */
    public void setPreloadAds(String[] preloadAds) {
        if (this.preloadAds.isEmpty() && ArrayHelper.length(preloadAds) > 0) {
            Collections.addAll(this.preloadAds, preloadAds);
        }
    }

    public void setHideEnterAd(boolean hideEnterAd) {
        this.hideEnterAd = hideEnterAd;
    }

    public void setHideAllAds(boolean hideAllAds) {
        this.hideAllAds = hideAllAds;
    }

    @Override
    public String toString() {
        return "TestOtherConfigure{" +
                "mDebug=" + debug +
                ", mHideEnterAd=" + hideEnterAd +
                ", mHideAllAds=" + hideAllAds +
                ", mStatisticsSdkPreInited=" + statisticsSdkPreInited +
                ", mStatisticsSdkInited=" + statisticsSdkInited +
                ", mAdmobVersion='" + admobVersion + '\'' +
                ", mPreloadAds=" + preloadAds +
                ", mAdmobGroupNames=" + admobGroupNames +
                '}';
    }
}
