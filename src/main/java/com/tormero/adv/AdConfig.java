/*
 * Holds the ad settings that AdManager.init reads once and forwards. The volume, test and rating
 * values go to MobileAds, the enable maps, timeout and callbacks go to the static
 * request.AdConfig, and defaultInterval becomes the ad pool's load interval. An instance starts
 * with the constructor's defaults and is adjusted through the setters, each of which returns this
 * so calls can be chained.
 */
package com.tormero.adv;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tormero.adv.agent.AppOpenActivityChecker;
import com.tormero.appwall.model.RestartDialogPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Collected before AdManager.init, which forwards these values to MobileAds and request.AdConfig.
 */
public class AdConfig
{
    /**
     * Keyed by int ad type and passed to request.AdConfig.putTypeAllowed. The getter returns this
     * same array, not a copy, so callers can add keys to it before init.
     */
    private final SparseBooleanArray adTypeEnabled;
    /**
     * Passed to putTypeRequired, while placementIntervals below goes to putTypeLimits.
     */
    private final SparseBooleanArray placementEnabled;
    private final SparseIntArray placementIntervals;
    private AppOpenActivityChecker interceptor;
    private RestartDialogPolicy appWallConfig;
    private OnInitializationCompleteListener initCompleteListener;
    private boolean adsEnabled;
    private boolean testMode;
    private String maxAdContentRating;
    /**
     * Handed to AdmobAdPool.setLoadInterval in AdManager.init, and starts at 500.
     */
    private int defaultInterval;
    private int intervalCount;
    private int dialogCount;
    private boolean fullVolume;
    /**
     * Forwarded to request.AdConfig.setInterval, and starts at 40000 ms.
     */
    private long timeoutMillis;
    /**
     * Grows through addTestDeviceId. AdManager.init appends to it only in test mode and then hands
     * the whole list to RequestConfiguration.
     */
    private List<String> testDeviceIds;

    public AdConfig()
    {
        this.adsEnabled = true;
        this.testMode = false;
        this.maxAdContentRating = null;
        this.defaultInterval = 500;
        this.intervalCount = 0;
        this.dialogCount = 0;
        this.fullVolume = true;
        this.timeoutMillis = 40000L;
        this.testDeviceIds = new ArrayList<>();
        this.adTypeEnabled = new SparseBooleanArray(5);
        this.placementEnabled = new SparseBooleanArray(5);
        this.placementIntervals = new SparseIntArray(5);
        // Key 6 of adTypeEnabled and key 2 of placementEnabled start disabled. Every other key is
        // absent, so its value is whatever default the reader passes to get.
        this.adTypeEnabled.put(6, false);
        this.placementEnabled.put(2, false);
    }

    public AdConfig setInterceptor(final AppOpenActivityChecker interceptor)
    {
        this.interceptor = interceptor;
        return this;
    }

    public AdConfig setAppWallConfig(final RestartDialogPolicy appWallConfig)
    {
        this.appWallConfig = appWallConfig;
        return this;
    }

    /**
     * Package-private, so only code in this package, such as AdManager.init, can append to the
     * list. A duplicate id is stored as a separate entry.
     */
    AdConfig addTestDeviceId(final String deviceId)
    {
        this.testDeviceIds.add(deviceId);
        return this;
    }

    public boolean isAdsEnabled()
    {
        return this.adsEnabled;
    }

    public int getDefaultInterval()
    {
        return this.defaultInterval;
    }

    public boolean isTestMode()
    {
        return this.testMode;
    }

    public String getMaxAdContentRating()
    {
        return this.maxAdContentRating;
    }

    public int getDialogCount()
    {
        return this.dialogCount;
    }

    public int getIntervalCount()
    {
        return this.intervalCount;
    }

    public boolean isFullVolume()
    {
        return this.fullVolume;
    }

    public List<String> getTestDeviceIds()
    {
        return this.testDeviceIds;
    }

    public SparseBooleanArray getAdTypeEnabled()
    {
        return this.adTypeEnabled;
    }

    public SparseBooleanArray getPlacementEnabled()
    {
        return this.placementEnabled;
    }

    public SparseIntArray getPlacementIntervals()
    {
        return this.placementIntervals;
    }

    public long getTimeoutMillis()
    {
        return this.timeoutMillis;
    }

    public AppOpenActivityChecker getInterceptor()
    {
        return this.interceptor;
    }

    public RestartDialogPolicy getAppWallConfig()
    {
        return this.appWallConfig;
    }

    /**
     * Never returns null. When no listener is stored, it builds a new do-nothing listener on each
     * call, so MobileAds.initialize can be given the result directly.
     */
    public OnInitializationCompleteListener getInitCompleteListener()
    {
        if (this.initCompleteListener == null)
        {
            return new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(final InitializationStatus initializationStatus)
                {
                }
            };
        }
        return this.initCompleteListener;
    }
}
