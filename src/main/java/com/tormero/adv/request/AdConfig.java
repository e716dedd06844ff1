/*
 * Holds process-wide ad settings and counters as static state shared by the request and display
 * code. Per-type switches, limits and counts are kept in sparse arrays keyed by the AdmobIdGroup
 * type constants. A session starts either with initialize, or with defer followed later by
 * flushDeferred. Both paths clear the counters and then apply the same first-start banner rule,
 * interval-count reset and app-open count increment, and the deferred path applies them only once.
 * scheduleReset and cancelReset manage one delayed task that sets the ad rate preference to false
 * on the main thread.
 */
package com.tormero.adv.request;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.AdRequest;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.HashUtil;
import com.lb.library.MainThreadRunner;
import com.lb.library.ToastUtils;
import com.tormero.adv.agent.AppOpenActivityChecker;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.model.RestartDialogPolicy;

public class AdConfig {
    private static boolean enabled;
    private static boolean adsPersonalized;
    private static boolean bannerEnabled;
    /**
     * Starts true and is set back to true by every resetState, unlike the other switches.
     */
    private static boolean nativeEnabled = true;
    private static boolean interstitialEnabled;
    private static boolean prefetchEnabled;

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    private static boolean testMode;

    private static boolean deferred;
    private static boolean paused;
    /**
     * The four per-type maps are keyed by AdmobIdGroup type constants, and 5 is only their initial
     * capacity. The allowed, required and limit maps are merged in from outside and survive
     * resetState, while typeCounts is cleared by it.
     */
    private static final SparseBooleanArray typeAllowed = new SparseBooleanArray(5);
    private static final SparseBooleanArray typeRequired = new SparseBooleanArray(5);
    private static final SparseIntArray typeLimits = new SparseIntArray(5);
    private static final SparseIntArray typeCounts = new SparseIntArray(5);
    private static int loadCount;
    private static int requestCount;
    private static int shownCount;
    /**
     * Goes negative if exitScope outnumbers enterScope, for example from 0 to -1; two enterScope
     * calls are then needed before isScopeActive returns true.
     */
    private static int scopeDepth;
    private static AppOpenActivityChecker appOpenCallback;
    private static RestartDialogPolicy restartCallback;
    /**
     * Delay before resetTask runs, in milliseconds: 4000 ms is 4 s.
     */
    private static long resetDelay = 4000;
    /**
     * Clears the flag first so a later scheduleReset can post it again.
     */
    private static Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            resetScheduled = false;
            AdPreferences.setAdvRate(false);
        }
    };
    private static boolean resetScheduled;
    /**
     * Default is 30000 ms; neither initialize nor defer restores it after setInterval.
     */
    private static long interval = 30000L;

    public static int getTypeLimit(int type, int defValue) {
        return typeLimits.get(type, defValue);
    }

    public static void addShownCount(int count) {
        shownCount += count;
    }

    public static void setInterval(long v) {
        interval = v;
    }

    /**
     * Clears the counters, then applies the first-start rule at once: banners are enabled while
     * isFirstStart is true and disabled once it has been set to false.
     */
    public static void initialize(Context context) {
        resetState();
        deferred = false;

        if (AdPreferences.isFirstStart()) {
            AdPreferences.setFirstStart(false);
            AdConfig.setBannerEnabled(true);
        } else {
            AdConfig.setBannerEnabled(false);
        }

        LimitShower.resetIntervalCount();

        int count = AdPreferences.getAppOpenCount();
        // Each initialize, or each flushed defer, adds exactly one to the app-open count.
        AdPreferences.setAppOpenCount(count + 1);
    }

    public static void putTypeAllowed(SparseBooleanArray allowed) {
        // Merges: keys absent from the argument keep their earlier values, as in putTypeLimits and
        // putTypeRequired.
        for (int i = 0; i < allowed.size(); i++) {
            int type = allowed.keyAt(i);
            boolean value = allowed.valueAt(i);
            typeAllowed.put(type, value);
        }
    }

    public static void putTypeLimits(SparseIntArray limits) {
        for (int i = 0; i < limits.size(); i++) {
            int type = limits.keyAt(i);
            int value = limits.valueAt(i);
            typeLimits.put(type, value);
        }
    }

    public static void setAppOpenCallback(AppOpenActivityChecker v) {
        appOpenCallback = v;
    }

    public static void setRestartCallback(RestartDialogPolicy v) {
        restartCallback = v;
    }

    public static boolean getTypeAllowed(int type, boolean defValue) {
        return typeAllowed.get(type, defValue);
    }

    public static int getTypeCount(int type, int defValue) {
        return typeCounts.get(type, defValue);
    }

    public static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        // In debug builds or in test mode only a short toast is shown; the builder gets no options
        // here.
        if (DebugFlags.DEBUG || testMode) {
            Application app = ActivityTracker.getInstance().getApplication();
            ToastUtils.showShort(app, "请求携带测试设备号");
        }

        return builder.build();
    }

    /**
     * Hashes ANDROID_ID with HashUtil and upper-cases it; returns null when the id is null or the
     * lookup throws.
     */
    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                return HashUtil.hash(androidId).toUpperCase();
            }
        } catch (Exception e) {
            DebugFlags.log("RequestBuilder", e);
        }
        return null;
    }

    public static void incrementTypeCount(int type) {
        // A type seen for the first time starts from 0, so its first call stores 1.
        typeCounts.put(type, typeCounts.get(type, 0) + 1);
    }

    public static void putTypeRequired(SparseBooleanArray array) {
        for (int i = 0; i < array.size(); i++) {
            int type = array.keyAt(i);
            boolean value = array.valueAt(i);
            typeRequired.put(type, value);
        }
    }

    public static void setEnabled(boolean v) {
        enabled = v;
    }

    public static boolean getTypeRequired(int type, boolean defValue) {
        return typeRequired.get(type, defValue);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setAdsPersonalized(boolean adsPersonalized) {
        AdConfig.adsPersonalized = adsPersonalized;
    }

    public static boolean isAdsPersonalized() {
        return adsPersonalized;
    }

    public static void setBannerEnabled(boolean bannerEnabled) {
        AdConfig.bannerEnabled = bannerEnabled;
    }

    public static boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public static void setPrefetchEnabled(boolean prefetchEnabled) {
        AdConfig.prefetchEnabled = prefetchEnabled;
    }

    public static boolean isPrefetchEnabled() {
        return prefetchEnabled;
    }

    public static void setNativeEnabled(boolean nativeEnabled) {
        AdConfig.nativeEnabled = nativeEnabled;
    }

    public static boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public static void setPaused(boolean v) {
        paused = v;
    }

    public static void incrementLoadCount() {
        loadCount++;
    }

    public static void incrementRequestCount() {
        requestCount++;
    }

    public static int getShownCount() {
        return shownCount;
    }

    public static boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public static void enterScope() {
        scopeDepth++;
    }

    public static void exitScope() {
        scopeDepth--;
    }

    public static boolean isScopeActive() {
        return scopeDepth > 0;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static AppOpenActivityChecker getAppOpenCallback() {
        // Lazily installs a default that refuses app-open ads in every activity, so this never
        // returns null.
        if (appOpenCallback == null) {
            appOpenCallback = new AppOpenActivityChecker() {
                @Override
                public boolean canShowAppOpenAdInActivity(Activity activity) {
                    return false;
                }
            };
        }
        return appOpenCallback;
    }

    public static RestartDialogPolicy getRestartCallback() {
        // Same lazy default: the restart dialog is refused until a policy is set.
        if (restartCallback == null) {
            restartCallback = new RestartDialogPolicy() {
                @Override
                public boolean canShowRestartDialogWhenReopen(Activity activity) {
                    return false;
                }
            };
        }
        return restartCallback;
    }

    public static long getInterval() {
        return interval;
    }

    public static void flushDeferred() {
        // Does nothing unless defer has run since the last initialize or flush, so repeated calls
        // apply the session steps only once.
        if (deferred) {
            deferred = false;

            if (AdPreferences.isFirstStart()) {
                AdPreferences.setFirstStart(false);
                AdConfig.setBannerEnabled(true);
            } else {
                AdConfig.setBannerEnabled(false);
            }

            LimitShower.resetIntervalCount();

            int count = AdPreferences.getAppOpenCount();
            AdPreferences.setAppOpenCount(count + 1);
        }
    }

    /**
     * Clears the counters now but postpones the first-start, interval-count and app-open steps
     * until flushDeferred.
     */
    public static void defer() {
        resetState();
        deferred = true;
    }

    public static void scheduleReset() {
        // The guard keeps a single pending post; a second call before the task runs does nothing.
        if (!resetScheduled) {
            resetScheduled = true;
            MainThreadRunner.getInstance().postDelayed(resetTask, resetDelay);
        }
    }

    public static void cancelReset() {
        // Removes the callback only when one is pending, and clears the flag so scheduling works
        // again.
        if (resetScheduled) {
            resetScheduled = false;
            MainThreadRunner.getInstance().removeCallbacks(resetTask);
        }
    }

    private static void resetState() {
        // Leaves enabled, banner, personalization, interstitial, test mode, paused, interval and
        // the merged type maps unchanged.
        setPrefetchEnabled(false);
        loadCount = 0;
        requestCount = 0;
        shownCount = 0;
        typeCounts.clear();
        nativeEnabled = true;
        scopeDepth = 0;
    }
}
