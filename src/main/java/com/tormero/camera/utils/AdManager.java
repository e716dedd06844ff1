/*
 * Static facade over the ad library's manager singleton that names each ad placement and picks the
 * display helper used for it. A one-shot flag, interstitialEnabled, is set from outside through
 * setInterstitialEnabled and used up by showInterstitialIfEnabled; showing the main or exit
 * interstitial clears it. checkExternalIntent turns ad requests off when the app is launched to
 * view or pick content, and showExitInterstitial turns them back on. initAds sets up the app wall
 * and the ad library and starts preloading.
 */
package com.tormero.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormero.adv.AdConfig;
import com.tormero.adv.display.ExitShower;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.display.TimeoutShower;
import com.tormero.appwall.AppWallConfig;
import com.tormero.appwall.AppWallManager;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.base.BaseActivity;

public class AdManager
{
    /**
     * One-shot switch that stays true only until the next call to showInterstitialIfEnabled,
     * showMainInterstitial or showExitInterstitial.
     */
    private static boolean interstitialEnabled;

    public static void showInterstitialIfEnabled(Activity activity)
    {
        if (interstitialEnabled)
        {
            // Cleared before the dialog is shown, so a second call made while it is open does
            // nothing.
            interstitialEnabled = false;
            com.tormero.adv.AdManager.getInstance().showGiftDialog(activity, null);
        }
    }

    public static void showMainInterstitial(Activity activity, Runnable callback)
    {
        // Clears the one-shot flag so a later showInterstitialIfEnabled does not follow this ad
        // with another.
        setInterstitialEnabled(false);

        com.tormero.adv.AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_MAIN",
                new TimeoutShower(activity).setCallback(callback));
    }

    public static void showFeaturesInterstitial(Activity activity, boolean featureValid, Runnable callback)
    {
        com.tormero.adv.AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES",
                new LimitShower(activity, "camera", "main").setMaxCount(20).setLimitCount(1).withCloseCallback(callback));
    }

    public static void initAds(Context context)
    {
        AppWallManager.getInstance().init(context, new AppWallConfig());

        com.tormero.adv.AdManager.getInstance().init(context, new AdConfig()
                .setInterceptor(AdManager::isBaseActivity)
                .setAppWallConfig(activity -> AdManager.isFuCameraActivity(activity)));

        // Only these three placements are preloaded; the main and exit interstitials are requested
        // by name when they are shown.
        com.tormero.adv.AdManager.getInstance().preloadAds(
                "ADMOB_BANNER",
                "ADMOB_INTERSTITIAL_FEATURES",
                "ADMOB_NATIVE");
    }

    public static void checkExternalIntent(Intent intent)
    {
        // Only view, get-content and pick launches count; a null intent or any other action leaves
        // the request state unchanged.
        if (null != intent && (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                Intent.ACTION_GET_CONTENT.equals(intent.getAction()) ||
                Intent.ACTION_PICK.equals(intent.getAction())))
        {
            if (!com.tormero.adv.AdManager.getInstance().isAdsHidden())
            {
                com.tormero.adv.AdManager.getInstance().setRequestDisabled(true);
            }
        }
    }

    public static void setInterstitialEnabled(boolean interstitialEnabled)
    {
        AdManager.interstitialEnabled = interstitialEnabled;
    }

    public static void showExitInterstitial(Activity activity, Runnable callback)
    {
        setInterstitialEnabled(false);

        com.tormero.adv.AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_EXIT",
                new ExitShower(activity)
                        .setExitEnabled(false)
                        .setShowCancelOption(false)
                        .setRateCancelable(false)
                        .setCallback(callback));
        // Re-enables requests that checkExternalIntent may have turned off. This runs as soon as
        // the show call returns, regardless of when the callback fires.
        com.tormero.adv.AdManager.getInstance().setRequestDisabled(false);
    }

    public static void startAdSession(Context context)
    {
        com.tormero.adv.request.AdConfig.initialize(context);
    }

    public static boolean isFuCameraActivity(Activity activity)
    {
        return activity instanceof ActivityFuCamera;
    }

    /**
     * Private, so it is reached only through the interceptor registered in initAds.
     */
    private static boolean isBaseActivity(Activity activity)
    {
        return (activity instanceof BaseActivity ||
                activity instanceof com.tormero.photoeditor.base.BaseActivity);
    }
}
