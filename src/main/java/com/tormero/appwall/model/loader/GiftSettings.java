/*
 * Stores gift-wall sync timing, the data version and per-id display counters in a lazily created
 * preference store. saveSyncInfo writes the intervals with the current time, which GiftDataSource
 * compares against in its expiry checks. saveCounters writes the counters along with the version
 * that the local loader later uses to read stored gifts. Each save goes through a single putAll
 * call.
 */
package com.tormero.appwall.model.loader;

import com.lb.library.prefs.PreferenceStore;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.bean.AdConfig;
import com.tormero.appwall.bean.GiftCounter;

import java.util.HashMap;
import java.util.Map;

public class GiftSettings {
    public static volatile PreferenceStore prefs;

    /**
     * Double-checked lazy creation; the volatile field lets the second null check see a store
     * built by another thread.
     */
    public static PreferenceStore getPrefs() {
        if (prefs == null) {
            synchronized (AdPreferences.class) {
                if (prefs == null) {
                    prefs = new PreferenceStore("appwall_gift");
                }
            }
        }
        return prefs;
    }

    public static boolean isMigrated() {
        // Defaults to true when the key was never written.
        return getPrefs().getBoolean("migration", true);
    }

    public static long getLastTime() {
        return getPrefs().getLong("lastTime", 0L);
    }

    public static long getInterval() {
        // Default of 6 days: 6*24*60*60*1000 = 518,400,000 ms.
        return getPrefs().getLong("interval", 6 * 24 * 60 * 60 * 1000L);
    }

    public static long getSubInterval() {
        // Default of 10 hours: 10*60*60*1000 = 36,000,000 ms.
        return getPrefs().getLong("subInterval", 10 * 60 * 60 * 1000L);
    }

    public static String getVersion() {
        return getPrefs().getString("version", "0");
    }

    public static int getStartIndex(String adMokeyId) {
        // Each key is the prefix followed by the id; when it is missing, GiftCounter supplies the
        // default for that id.
        return getPrefs().getInt("start_index_" + adMokeyId, GiftCounter.defaultStartIndex(adMokeyId));
    }

    public static int getShowCount(String adMokeyId) {
        return getPrefs().getInt("show_count_" + adMokeyId, GiftCounter.defaultShowCount(adMokeyId));
    }

    public static int getShowLimit(String adMokeyId) {
        return getPrefs().getInt("show_limit_" + adMokeyId, GiftCounter.defaultShowLimit(adMokeyId));
    }

    public static void saveSyncInfo(AdConfig config) {
        Map<String, Object> values = new HashMap<>();
        values.put("interval", config.getInterval());
        values.put("subInterval", config.getSubInterval());
        // lastTime is the save time, so after a save checkUpdate waits the full stored interval
        // before fetching again.
        values.put("lastTime", System.currentTimeMillis());
        getPrefs().putAll(values);
    }

    public static void saveCounters(String version, Map<String, GiftCounter> giftCounters) {
        Map<String, Object> values = new HashMap<>();
        // Writes three keys per entry, so two ids give six counter keys plus version.
        for (Map.Entry<String, GiftCounter> entry : giftCounters.entrySet()) {
            GiftCounter counter = entry.getValue();
            values.put("start_index_" + entry.getKey(), counter.getStartIndex());
            values.put("show_count_" + entry.getKey(), counter.getShowCount());
            values.put("show_limit_" + entry.getKey(), counter.getShowLimit());
        }
        values.put("version", version);
        getPrefs().putAll(values);
    }

    public static void loadCounters(Map<String, GiftCounter> giftCounters) {
        for (Map.Entry<String, GiftCounter> entry : giftCounters.entrySet()) {
            GiftCounter counter = entry.getValue();
            // Each stored value replaces the counter's field; when a key is missing, the counter
            // keeps its current value.
            counter.setStartIndex(getPrefs().getInt("start_index_" + entry.getKey(), counter.getStartIndex()));
            counter.setShowCount(getPrefs().getInt("show_count_" + entry.getKey(), counter.getShowCount()));
            counter.setShowLimit(getPrefs().getInt("show_limit_" + entry.getKey(), counter.getShowLimit()));
        }
    }

}
