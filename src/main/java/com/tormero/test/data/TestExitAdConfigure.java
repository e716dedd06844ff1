/*
 * Mirrors an ExitShower's exit and rate-dialog settings for JSON reporting. loadFrom fills every
 * field from the shower, and toJson writes each field under an "m"-prefixed key.
 */
package com.tormero.test.data;

import com.tormero.adv.display.ExitShower;

import org.json.JSONException;
import org.json.JSONObject;

public class TestExitAdConfigure {
    private String name;
    /**
     * 退出时弹出插屏广告
     */
    private boolean showInterstitialAd = false;
    /**
     * 展示评分提示框
     */
    private boolean showRateDialog = true;
    /**
     * 展示退出提示框
     */
    private boolean showExitDialog = true;
    /**
     * 展示退出提示框的时间长度(毫秒)
     */
    private int leavingDialogDuration = 2000;

    private boolean blackTheme = false;
    /**
     * 展示大图标
     */
    private boolean largeIcon = false;
    /**
     * 展示离开提示
     */
    private boolean showLeavingText = true;

    private boolean showRateGift = true;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null name drops the mName key; all other values are primitives and are always present.
        jsonObject.put("mName", name);
        jsonObject.put("mShowRateDialog", showRateDialog);
        jsonObject.put("mShowInterstitialAd", showInterstitialAd);
        jsonObject.put("mShowExitDialog", showExitDialog);
        jsonObject.put("mLeavingDialogDuration", leavingDialogDuration);
        jsonObject.put("mBlackTheme", blackTheme);
        jsonObject.put("mLargeIcon", largeIcon);
        jsonObject.put("mShowLeavingText", showLeavingText);
        jsonObject.put("mShowRateGift", showRateGift);

        return jsonObject;
    }

    /**
     * Overwrites all nine fields, including name, so the initializers show only in an instance
     * that was never loaded. Each field takes the getter on its line even where the names differ,
     * e.g. blackTheme comes from isShowCancelOption and largeIcon from isRateCancelable, so keep
     * this mapping in mind when reading the JSON keys.
     */
    public void loadFrom(String name, ExitShower exitShower) {
        this.name = name;
        this.showInterstitialAd = exitShower.isExitEnabled();
        this.showRateDialog = exitShower.isRateEnabled();
        this.showExitDialog = exitShower.isExitAdEnabled();
        // Copied without conversion, e.g. a delay of 1500 is reported as mLeavingDialogDuration
        // 1500.
        this.leavingDialogDuration = exitShower.getLeavingDelay();
        this.blackTheme = exitShower.isShowCancelOption();
        this.largeIcon = exitShower.isRateCancelable();
        this.showLeavingText = exitShower.isLeavingDialog();
        this.showRateGift = exitShower.isRateDialogFlag();
    }

    @Override
    public String toString() {
        return "TestExitAdConfigure{" +
                "mName='" + name + '\'' +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mShowRateDialog=" + showRateDialog +
                ", mShowExitDialog=" + showExitDialog +
                ", mLeavingDialogDuration=" + leavingDialogDuration +
                ", mBlackTheme=" + blackTheme +
                ", mLargeIcon=" + largeIcon +
                ", mShowLeavingText=" + showLeavingText +
                ", mShowRateGift=" + showRateGift +
                '}';
    }
}
