/*
 * Reads and writes ad settings in one lazily created preference store. saveConfig stores values
 * under keys built from each interval's classify string, and the getters rebuild the same keys
 * from a tag, falling back to defaults when a key is missing. The max click count is cached in
 * memory, and every save resets that cache.
 */
package com.tormero.adv.settings;

import com.lb.library.FlagUtil;
import com.lb.library.StringUtils;
import com.lb.library.preference.PreferenceHelper;
import com.tormero.adv.request.ClassifyInterval;
import com.tormero.appwall.config.AdConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPreferences {
	/**
	 * -1 marks the cache as empty; getMaxClickCount fills it on the first read.
	 */
	private static int maxClickCountCache = -1;
	private static volatile PreferenceHelper preferences;

	/**
	 * 获取广告间隔
	 */
	public static int getInterval(String beautyAdTag, String extra, int defaultIntervalMins) {
		// saveConfig writes keys ending in main or extra, so extra must be one of those for a
		// stored value to be found.
		return getPreferences().getInt("interval_" + beautyAdTag + extra, defaultIntervalMins);
	}

	/** 应用启动次数 */
	public static int getAppOpenCount() {
		return getPreferences().getInt("app_open_count", 0);
	}

	public static int getGiftDialogIntervalCount(int defaultCount) {
		return getPreferences().getInt("gift_dialog_interval_count", defaultCount);
	}

	public static int getGiftDialogShowStyle() {
		return getPreferences().getInt("gift_dialog_show_style", 0);
	}

	/** 最大点击次数 */
	public static int getMaxClickCount() {
		if (maxClickCountCache == -1) {
			maxClickCountCache = getPreferences().getInt("max_click_count", 3);
		}
		return maxClickCountCache;
	}

	/** 两次弹出对话框之间的间隔时间 */
	public static int getReopenDialogInterval() {
		return getPreferences().getInt("reopen_dialog_interval", 1000 * 40);
	}

	public static boolean isAdvRate() {
		return getPreferences().getBoolean("preference_key_adv_rate", true);
	}

	public static boolean isBannerEnabled(String beautyAdTag, int position, boolean defaultEnabled) {
		String key = "banner_" + beautyAdTag;
		PreferenceHelper p = getPreferences();
		// A missing key uses the default, but once a list is stored, only the positions it names
		// are enabled.
		if (!p.contains(key)) {
			return defaultEnabled;
		}

		String array = p.getString(key, null);
		if (array != null) {
			// Splits on runs of non-digits, so a stored "1,3" yields 1 and 3, and position 3
			// returns true.
			String[] positions = array.split("\\D+");
			for (String pos : positions) {
				if (position == StringUtils.parseInt(pos, -1)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isFirstStart() {
		return getPreferences().getBoolean("preference_key_adv_first_start", true);
	}

	public static boolean isInterstitialEnabled(String beautyAdTag, boolean defaultEnabled) {
		// -1 means no flags were saved; otherwise FlagUtil checks flag 1 in the stored value.
		int flags = getPreferences().getInt("interstitial_" + beautyAdTag + "flags", -1);
		if (flags >= 0) {
			return FlagUtil.hasFlag(flags, 1);
		}

		return defaultEnabled;
	}

	/** 设置应用启动次数 */
	public static void setAppOpenCount(int count) {
		getPreferences().putInt("app_open_count", count);
	}

	public static void saveConfig(AdConfig list) {
		List<ClassifyInterval> intervals = list.getIntervals();
		Map<String, Object> valuesMap = new HashMap<String, Object>();
		for (ClassifyInterval interval : intervals) {
			valuesMap.put("interval_" + interval.getClassify() + "main", interval.getMainCount());
			valuesMap.put("interval_" + interval.getClassify() + "extra", interval.getExtraCount());
			valuesMap.put("interstitial_" + interval.getClassify() + "flags", interval.getFlags());
			valuesMap.put("banner_" + interval.getClassify(), interval.getBanner());
		}
		valuesMap.put("gift_dialog_show_style", list.getGiftDialogShowStyle());
		// A negative count is not written, so any earlier stored value stays in place.
		if (list.getGiftDialogIntervalCount() >= 0) {
			valuesMap.put("gift_dialog_interval_count", list.getGiftDialogIntervalCount());
		}
		valuesMap.put("reopen_dialog_interval", list.getReopenDialogInterval());
		valuesMap.put("max_click_count", list.getMaxClickCount());

		getPreferences().putAll(valuesMap);
		// Makes the next getMaxClickCount read the newly saved value.
		maxClickCountCache = -1;
	}

	public static void setAdvRate(boolean isRate) {
		getPreferences().putBoolean("preference_key_adv_rate", isRate);
	}

	public static void setHighRated(boolean highRated) {
		getPreferences().putBoolean("preference_key_adv_high_rated", highRated);
	}

	public static void setFirstStart(boolean isFirst) {
		getPreferences().putBoolean("preference_key_adv_first_start", isFirst);
	}

	private static PreferenceHelper getPreferences() {
		// Double-checked locking. The helper gets its keys registered before it is published to
		// the volatile field, so other threads never see it half set up.
		if (preferences == null) {
			synchronized (AdPreferences.class) {
				if (preferences == null) {
					PreferenceHelper helper = new PreferenceHelper("preference_advertisement");
					helper.registerKeys("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
					preferences = helper;
				}
			}
		}
		return preferences;
	}
}
