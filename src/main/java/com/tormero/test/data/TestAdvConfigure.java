/*
 * Holds a flat copy of an ad configuration for JSON reporting. loadFrom reads scalar settings and
 * three sparse maps from AdConfig, and toJson writes them out under keys that match the field
 * names.
 */
package com.tormero.test.data;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.tormero.adv.AdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdvConfigure {

    private boolean mEnable;
    private boolean mUseTestId;
    private String mAdLimitLevel;
    private int mAdLoadIntervalTime;
    private boolean mMuted;
    private long mAppOpenAdTime;

    private List<String> mClassifyEnable = new ArrayList<>();

    private List<String> mClassifyFirstEnable = new ArrayList<>(5);

    private List<String> mClassifyMaxCount = new ArrayList<>(5);

    private boolean mHasAppOpenAdCallBack;

    private boolean mHasGiftRestartDialogCallBack;

    /**
     * Turns each sparse entry into a "key-value" string in the array's key order, e.g. key 3 with
     * value true becomes "3-true". An empty array adds nothing, and existing list items are kept.
     */
    private void appendSparseBooleans(SparseBooleanArray sabs, List<String> list) {
        for (int i = 0; i < sabs.size(); i++) {
            int key = sabs.keyAt(i);
            list.add(key + "-" + sabs.valueAt(i));
        }
    }

    /**
     * Same as appendSparseBooleans but for int values, e.g. key 2 mapped to 30 becomes "2-30".
     */
    private void appendSparseInts(SparseIntArray sias, List<String> list) {
        for (int i = 0; i < sias.size(); i++) {
            int key = sias.keyAt(i);
            list.add(key + "-" + sias.valueAt(i));
        }
    }

    /**
     * The three lists become JSON arrays of those strings. A null mAdLimitLevel drops its key,
     * because org.json's put removes the mapping when the value is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mEnable", mEnable);
        jsonObject.put("mUseTestId", mUseTestId);
        jsonObject.put("mAdLimitLevel", mAdLimitLevel);
        jsonObject.put("mAdLoadIntervalTime", mAdLoadIntervalTime);
        jsonObject.put("mMuted", mMuted);
        jsonObject.put("mAppOpenAdTime", mAppOpenAdTime);
        jsonObject.put("mHasAppOpenAdCallBack", mHasAppOpenAdCallBack);
        jsonObject.put("mHasGiftRestartDialogCallBack", mHasGiftRestartDialogCallBack);
        jsonObject.put("mClassifyEnable", JsonUtils.toJsonArray(mClassifyEnable));
        jsonObject.put("mClassifyFirstEnable", JsonUtils.toJsonArray(mClassifyFirstEnable));
        jsonObject.put("mClassifyMaxCount", JsonUtils.toJsonArray(mClassifyMaxCount));
        return jsonObject;
    }

    /**
     * Scalar fields are overwritten on each call, but the three lists are only appended to, so a
     * second load with the same config doubles their entries.
     */
    public void loadFrom(AdConfig config) {
        mEnable = config.isAdsEnabled();
        // Stored inverted: a config that reports full volume gives mMuted false.
        mMuted = !config.isFullVolume();
        mUseTestId = config.isTestMode();
        mAppOpenAdTime = config.getTimeoutMillis();

        mAdLimitLevel = config.getMaxAdContentRating();
        mAdLoadIntervalTime = config.getDefaultInterval();

        // These two fields record only whether the interceptor and the app-wall config are set,
        // not their contents.
        mHasAppOpenAdCallBack = config.getInterceptor() != null;
        mHasGiftRestartDialogCallBack = config.getAppWallConfig() != null;

        appendSparseBooleans(config.getAdTypeEnabled(), mClassifyEnable);
        appendSparseBooleans(config.getPlacementEnabled(), mClassifyFirstEnable);
        appendSparseInts(config.getPlacementIntervals(), mClassifyMaxCount);
    }

    @Override
    public String toString() {
        return "TestAdvConfigure{" +
                "mEnable=" + mEnable +
                ", mUseTestId=" + mUseTestId +
                ", mAdLimitLevel='" + mAdLimitLevel + '\'' +
                ", mAdLoadIntervalTime=" + mAdLoadIntervalTime +
                ", mMuted=" + mMuted +
                ", mAppOpenAdTime=" + mAppOpenAdTime +
                ", mClassifyEnable=" + mClassifyEnable +
                ", mClassifyFirstEnable=" + mClassifyFirstEnable +
                ", mClassifyMaxCount=" + mClassifyMaxCount +
                ", mHasAppOpenAdCallBack=" + mHasAppOpenAdCallBack +
                ", mHasGiftRestartDialogCallBack=" + mHasGiftRestartDialogCallBack +
                '}';
    }
}
