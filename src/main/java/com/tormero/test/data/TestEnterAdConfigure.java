/*
 * Records how a TimeoutShower is set up, plus one global prefetch flag, and writes both out as
 * JSON.
 */
package com.tormero.test.data;

import com.tormero.adv.display.TimeoutShower;
import com.tormero.adv.request.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TestEnterAdConfigure {
    private String name;
    /**
     * 开屏广告开启后，关闭Activity
     */
    private boolean finishActivityWhenAdOpened;
    /**
     * Activity启动后显示全屏广告
     */
    private boolean showInterstitialAd = true;

    private boolean enterAdExecuted;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null name drops the mName key, because org.json's put removes the mapping for a null
        // value.
        jsonObject.put("mName", name);
        jsonObject.put("mFinishActivityWhenAdOpened", finishActivityWhenAdOpened);
        jsonObject.put("mShowInterstitialAd", showInterstitialAd);
        jsonObject.put("mEnterAdExecuted", enterAdExecuted);
        return jsonObject;
    }

    /**
     * The name and two shower flags come from the arguments. enterAdExecuted instead reads the
     * static request-side AdConfig, so it reflects that global flag at load time, not anything
     * about this shower.
     */
    public void loadFrom(String name, TimeoutShower timeoutShower) {
        this.name = name;
        this.finishActivityWhenAdOpened = timeoutShower.isFinishActivity();
        this.showInterstitialAd = timeoutShower.isEnabled();
        this.enterAdExecuted = AdConfig.isPrefetchEnabled();
    }

    @Override
    public String toString() {
        return "TestEnterAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + finishActivityWhenAdOpened +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mEnterAdExecuted=" + enterAdExecuted +
                '}';
    }
}
