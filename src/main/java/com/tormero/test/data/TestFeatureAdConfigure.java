/*
 * Reports a DefaultShower's settings as JSON, adding interval and scene details only when the
 * shower is a LimitShower.
 */
package com.tormero.test.data;

import com.tormero.adv.display.DefaultShower;
import com.tormero.adv.display.LimitShower;

import org.json.JSONException;
import org.json.JSONObject;

public class TestFeatureAdConfigure {
    private String name;

    private boolean finishActivityWhenAdOpened;

    private boolean showGiftAdWhenFailed;

    private String intervalClassify;

    private String intervalType;
    /**
     * 使用默认广告间隔
     */
    private boolean showInterstitialAd;

    private int defaultIntervalCount;

    private int firstIntervalCount;

    /**
     * A null intervalClassify or intervalType, as happens after loading only plain DefaultShowers,
     * drops those keys, because org.json's put removes the mapping for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mName", name);
        jsonObject.put("mFinishActivityWhenAdOpened", finishActivityWhenAdOpened);
        jsonObject.put("mShowGiftAdWhenFailed", showGiftAdWhenFailed);
        jsonObject.put("mIntervalClassify", intervalClassify);
        jsonObject.put("mIntervalType", intervalType);
        jsonObject.put("mShowInterstitialAd", showInterstitialAd);
        jsonObject.put("mDefaultIntervalCount", defaultIntervalCount);
        jsonObject.put("mFirstIntervalCount", firstIntervalCount);
        return jsonObject;
    }

    /**
     * The name and the two common flags are overwritten on every call. The five limit fields are
     * written only for a LimitShower, so for a plain DefaultShower they keep whatever an earlier
     * load set, or null, false and 0 on a fresh object.
     */
    public void loadFrom(String name, DefaultShower defaultShower) {
        this.name = name;
        this.finishActivityWhenAdOpened = defaultShower.isFinishActivity();
        this.showGiftAdWhenFailed = defaultShower.isGiftEnabled();

        if (defaultShower instanceof LimitShower) {
            LimitShower limitShower = (LimitShower) defaultShower;
            this.intervalClassify = limitShower.getAdPosition();
            this.intervalType = limitShower.getScene();
            // The field names do not match their sources: the use-default-limit flag goes into
            // showInterstitialAd, the max count into defaultIntervalCount and the limit count into
            // firstIntervalCount.
            this.showInterstitialAd = limitShower.isUseDefaultLimit();
            this.defaultIntervalCount = limitShower.getMaxCount();
            this.firstIntervalCount = limitShower.getLimitCount();
        }
    }

    @Override
    public String toString() {
        return "TestFeatureAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + finishActivityWhenAdOpened +
                ", mShowGiftAdWhenFailed=" + showGiftAdWhenFailed +
                ", mIntervalClassify='" + intervalClassify + '\'' +
                ", mIntervalType='" + intervalType + '\'' +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mDefaultIntervalCount=" + defaultIntervalCount +
                '}';
    }
}
