/*
 * Copies selected AppWallConfig values into booleans and a count and reports them as JSON. The
 * field initializers are what toJson reports for any field that loadFrom has not written.
 */
package com.tormero.test.data;

import com.tormero.appwall.AppWallConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAppWallConfigure {
    private boolean logEnabled;

    private boolean appWallEnable = true;

    private boolean bannerEnable = false;

    private boolean interstitialEnable = false;

    private boolean giftInListEnable = false;

    private int dialogFirstIntervalCount = 2;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isLogEnabled", logEnabled);
        jsonObject.put("isAppWallEnable", appWallEnable);
        jsonObject.put("isBannerEnable", bannerEnable);
        jsonObject.put("isInterstitialEnable", interstitialEnable);
        jsonObject.put("isGiftInListEnable", giftInListEnable);
        jsonObject.put("dialogFirstIntervalCount", dialogFirstIntervalCount);
        return jsonObject;
    }

    /**
     * Overwrites five fields per call, each from the config getter on its line. The JSON keys keep
     * their own names, so read them through this mapping, e.g. isBannerEnable comes from
     * isShowBadge and dialogFirstIntervalCount from getMaxCount.
     */
    public void loadFrom(AppWallConfig config) {
        this.logEnabled = config.isShowDialog();
        this.appWallEnable = config.isShowBanner();
        this.bannerEnable = config.isShowBadge();
        this.interstitialEnable = config.isAutoOpen();
        this.dialogFirstIntervalCount = config.getMaxCount();
    }


    @Override
    public String toString() {
        return "TestAppWallConfigure{" +
                "isLogEnabled=" + logEnabled +
                ", isAppWallEnable=" + appWallEnable +
                '}';

    }
}
