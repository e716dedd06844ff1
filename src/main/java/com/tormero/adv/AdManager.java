/*
 * Process-wide entry point for showing ads. init stores the application context and an AdConfig,
 * starts MobileAds and copies the settings into the static request.AdConfig. After that, the show,
 * preload and query methods all work against one shared AdmobAdPool. Ads are taken from the pool
 * by group name and checked by their int type before being cast and handed to a container, an
 * AdShower or an Activity. The gift dialog path combines request.AdConfig flags, AdPreferences
 * counters and LimitShower's interval counter to decide whether AppWallManager shows a dialog or
 * the caller's runnable runs at once.
 */
package com.tormero.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.NetworkUtil;
import com.tormero.adv.agent.ActivityLifecycleTracker;
import com.tormero.adv.agent.AdAgent;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.InterstitialAdAgent;
import com.tormero.adv.agent.NativeAdAgent;
import com.tormero.adv.display.AdShower;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.pool.AdmobAdPool;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.AppWallManager;
import com.tormero.test.TestManager;

public class AdManager {
	private static AdManager instance;
	/**
	 * Created once with the singleton and shared by every container through getAdLoader.
	 */
	private final AdmobAdPool adLoader;
	private Context appContext;
	private AdConfig config;

	private AdManager() {
		this.adLoader = new AdmobAdPool();
	}

	/**
	 * Creates the singleton lazily. The second null check inside the lock keeps two racing threads
	 * from each building an instance.
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null when the pool has no ad for the group or the ad's type is not 4, 8 or 10. Types
	 * 4 and 8 get a plain container and type 10 gets a FullNativeAdsContainer. layoutId must be
	 * non-zero, since setAd returns without inflating anything when it is 0.
	 */
	public NativeAdsContainer createNativeAdsContainer(final String groupName, final int layoutId) {
		final AdAgent adAtPlacement = this.adLoader.takeAd(groupName);
		NativeAdsContainer nativeAdsContainer = null;
		if (adAtPlacement != null) {
			if (adAtPlacement.getType() == 4 || adAtPlacement.getType() == 8) {
				nativeAdsContainer = new NativeAdsContainer(this.appContext);
			} else if (adAtPlacement.getType() == 10) {
				nativeAdsContainer = new FullNativeAdsContainer(this.appContext);
			}
			if (nativeAdsContainer != null) {
				nativeAdsContainer.setGroupName(groupName);
				nativeAdsContainer.setInflateLayoutId(layoutId);
				final NativeAdAgent nativeAdAgent = (NativeAdAgent) adAtPlacement;
				// The agent is wired to the container before tryShow, so the show has a target
				// view.
				nativeAdAgent.setContainer(nativeAdsContainer);
				nativeAdAgent.tryShow();
			} else if (DebugFlags.DEBUG) {
				Log.e("AdvManager", groupName + "\u4e0d\u662fNative\u7c7b\u578b\u5e7f\u544a");
			}
		}
		return nativeAdsContainer;
	}

	public void showAppOpenAd(final Activity context, final AdStateListener adStateListener) {
		final AdAgent adAtPlacement = this.adLoader.takeAd("ADMOB_APP_OPEN");
		if (adAtPlacement != null) {
			// The listener is attached before show so it receives this showing's events. With no
			// ad ready, it only gets onLoadResult(false), called synchronously.
			if (adStateListener != null) {
				adAtPlacement.addListener(adStateListener);
			}
			adAtPlacement.show(context);
		} else if (adStateListener != null) {
			adStateListener.onLoadResult(false);
		}
	}

	/**
	 * Each guard that fails, and an interval that is not yet met, falls through to run runnable
	 * immediately. Only when AppWallManager shows the dialog is runnable passed to it instead of
	 * being run here.
	 */
	public void showGiftDialog(final Activity activity, final Runnable runnable) {
		final boolean debug = DebugFlags.DEBUG;
		if (com.tormero.adv.request.AdConfig.isPaused()) {
			if (debug) {
				Log.e("GiftDisplayDialog", "show disallowed : AppOpenAdShowing");
			}
		} else if (com.tormero.adv.request.AdConfig.isScopeActive()) {
			if (debug) {
				Log.e("GiftDisplayDialog", "show disallowed : DialogShowing");
			}
		} else if (com.tormero.adv.request.AdConfig.getShownCount() > 0) {
			if (debug) {
				Log.e("GiftDisplayDialog", "show disallowed : GiftDialogOpenCount");
			}
		} else if (AdPreferences.getAppOpenCount() <= 1) {
			// Reached when the stored app-open count is 0 or 1, which blocks the dialog.
			if (debug) {
				Log.e("GiftDisplayDialog", "show disallowed : AppOpenCount " + AdPreferences.getAppOpenCount());
			}
		} else {
			if (isGiftAllowed()) {
				if (AdPreferences.getGiftDialogShowStyle() == 1) {
					AppWallManager.getInstance().showGiftDialog(activity, runnable);
					return;
				}
				// Example: with intervalCount 3 and a dialog interval of 3, the dialog shows and
				// the counter resets to 0. With intervalCount 2, the code falls through and
				// runnable runs.
				final int intervalCount = LimitShower.getIntervalCount();
				final int defaultInterval = AppWallManager.getInstance().getConfig().getMaxCount();
				// The app wall config's maxCount is passed as the default value for this lookup.
				final int giftDialogIntervalCount = AdPreferences.getGiftDialogIntervalCount(defaultInterval);
				if (debug) {
					Log.e("GiftDisplayDialog", "show : intervalCount " + intervalCount + " defaultInterval:" + defaultInterval + " dialogInterval:" + giftDialogIntervalCount);
				}
				if (intervalCount >= giftDialogIntervalCount) {
					AppWallManager.getInstance().showGiftDialog(activity, runnable);
					LimitShower.setIntervalCount(0);
					return;
				}
			} else if (debug) {
				Log.e("GiftDisplayDialog", "show disallowed : hide all ads or no gift");
			}
		}
		if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * Runs only when the application context is non-null and differs from the stored one, so a
	 * repeat call with the same application context is ignored along with its config. A null
	 * config is replaced by a default AdConfig. The cast to Application requires
	 * getApplicationContext to return the Application.
	 */
	public void init(final Context context, final AdConfig config) {
		final Context applicationContext = context.getApplicationContext();
		if (applicationContext != null && applicationContext != this.appContext) {
			this.appContext = applicationContext;
			AdConfig config2;
			if (config == null) {
				config2 = new AdConfig();
			} else {
				config2 = config;
			}
			this.config = config2;
			ActivityTracker.getInstance().init((Application) this.appContext);
			ActivityTracker.getInstance().getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
			this.adLoader.setLoadInterval(this.config.getDefaultInterval());
			MobileAds.initialize(this.appContext, this.config.getInitCompleteListener());
			// The volume is changed only when full volume is off; otherwise the SDK's own setting
			// is left alone.
			if (!this.config.isFullVolume()) {
				MobileAds.setAppVolume(0.5f);
			}
			// In test mode, the device id from request.AdConfig is added when it is non-empty,
			// followed by a fixed entry, and the rating is applied on the same builder. Outside
			// test mode, a configuration is set only when a rating exists.
			if (DebugFlags.TEST_ADS || this.config.isTestMode()) {
				final String deviceId = com.tormero.adv.request.AdConfig.getDeviceId(this.appContext);
				if (!TextUtils.isEmpty(deviceId)) {
					this.config.addTestDeviceId(deviceId);
				}
				this.config.addTestDeviceId("YOUR_TEST_DEVICE_ID");
				final RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
				builder.setTestDeviceIds(this.config.getTestDeviceIds());
				if (this.config.getMaxAdContentRating() != null) {
					builder.setMaxAdContentRating(this.config.getMaxAdContentRating());
				}
				MobileAds.setRequestConfiguration(builder.build());
			} else if (this.config.getMaxAdContentRating() != null) {
				MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setMaxAdContentRating(this.config.getMaxAdContentRating()).build());
			}
			// These copy config values into the static request.AdConfig that the other request
			// checks read.
			com.tormero.adv.request.AdConfig.setEnabled(this.config.isAdsEnabled());
			com.tormero.adv.request.AdConfig.setTestMode(this.config.isTestMode());
			com.tormero.adv.request.AdConfig.putTypeAllowed(this.config.getAdTypeEnabled());
			com.tormero.adv.request.AdConfig.putTypeRequired(this.config.getPlacementEnabled());
			com.tormero.adv.request.AdConfig.putTypeLimits(this.config.getPlacementIntervals());
			com.tormero.adv.request.AdConfig.setInterval(this.config.getTimeoutMillis());
			com.tormero.adv.request.AdConfig.setAppOpenCallback(this.config.getInterceptor());
			com.tormero.adv.request.AdConfig.setRestartCallback(this.config.getAppWallConfig());
			// Runs last, after all fields are set, and receives the application context and the
			// resolved config.
			TestManager.getInstance().initAdvTest(applicationContext, this.config);
		}
	}

	/**
	 * adShower.show is called on every path. It gets null when canShow is false, the pool has no
	 * ad, or the ad's type is not 2, and canShow is passed along so the shower can tell a refusal
	 * from an absent ad.
	 */
	public void showInterstitialAd(final String groupName, final AdShower adShower) {
		TestManager.getInstance().setAdSettings(groupName, adShower);
		final boolean canShow = adShower.canShow();
		if (DebugFlags.DEBUG) {
			Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + canShow);
		}
		InterstitialAdAgent adReadyAdAt = null;
		if (canShow) {
			final AdAgent adAtPlacement = this.adLoader.takeAd(groupName);
			if (adAtPlacement != null) {
				if (adAtPlacement.getType() != 2) {
					if (DebugFlags.DEBUG) {
						Log.e("AdvManager", groupName + "\u4e0d\u662f\u5168\u5c4f\u5e7f\u544a\u7c7b\u578b!");
					}
				} else {
					adReadyAdAt = (InterstitialAdAgent) adAtPlacement;
				}
			}
		}
		adShower.show(adReadyAdAt, canShow);
	}

	public void setRequestDisabled(final boolean disabled) {
		com.tormero.adv.request.AdConfig.setAdsPersonalized(disabled);
	}

	/**
	 * A null array does nothing. Otherwise each name is preloaded in order before TestManager
	 * receives the whole list.
	 */
	public void preloadAds(final String... groupNames) {
		if (groupNames != null) {
			for (int length = groupNames.length, i = 0; i < length; ++i) {
				this.adLoader.preload(groupNames[i]);
			}
			TestManager.getInstance().setPreloadAds(groupNames);
		}
	}

	public boolean isNetworkConnected(final Context context) {
		return NetworkUtil.isNetworkConnected(context);
	}

	public boolean isAdReady(final String groupName) {
		return this.adLoader.hasReadyAd(groupName);
	}

	/**
	 * True only after init has run its body, since both fields are set together there.
	 */
	public boolean isInitialized() {
		return this.appContext != null && this.config != null;
	}

	public AdConfig getConfig() {
		return this.config;
	}

	public AdmobAdPool getAdLoader() {
		return this.adLoader;
	}

	public boolean isAdsHidden() {
		return com.tormero.adv.request.AdConfig.isAdsPersonalized();
	}

	public boolean isRequestAllowed() {
		return com.tormero.adv.request.AdConfig.isPrefetchEnabled();
	}

	public boolean isGiftAllowed() {
		return !com.tormero.adv.request.AdConfig.isAdsPersonalized() && AppWallManager.getInstance().hasGiftAvailable();
	}
}
