/*
 * Runs the exit flow: depending on configuration and network it shows a rate dialog, a native exit
 * dialog, or the exit interstitial. The no-ad, exit dialog and interstitial paths hand off to
 * finishCallback, which runs the caller's callback and then AdConfig.defer(). Settings live in
 * fields, a few with chained setters, and a main-looper Handler keeps the leaving screen up for
 * leavingDelay after the ad closes.
 */
package com.tormero.adv.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.InterstitialAdAgent;
import com.tormero.adv.dialog.CustomProgressDialog;
import com.tormero.adv.dialog.ExitDialog;
import com.tormero.adv.dialog.RateDialog;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.request.RequestBuilder;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.util.AppWallDebug;

/**
 * 用于显示退出插页的具体封装类
 */
public class ExitShower extends AdShower {

    private boolean exitEnabled = false;
    private boolean rateEnabled = false;
    private boolean exitAdEnabled = true;
    /**
     * Milliseconds the leaving dialog stays after the ad closes; a value of 0 or less also keeps
     * that dialog from being shown when the ad opens.
     */
    private int leavingDelay = 2000;
    private boolean showCancelOption = false;
    private boolean rateCancelable = false;
    private boolean leavingDialog = true;
    private Activity activity;
    private Runnable callback;
    /**
     * Bound to the main looper so the delayed finishExit runs on the UI thread whatever thread
     * delivers onClosed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean rateDialogFlag = true;

    public ExitShower(Activity activity) {
        this.activity = activity;
    }

    /**
     * With an ad, the listener shows the leaving dialog on open and, leavingDelay ms after close,
     * dismisses all progress dialogs and runs finishCallback; with no ad the flow ends at once.
     * Example: the default 2000 completes the exit two seconds after the ad closes.
     */
    private void showExitAd(final InterstitialAdAgent ad) {
        if (ad != null) {
            ad.addListener(new AdStateListener() {

                private void finishExit() {
                    CustomProgressDialog.dismissAll();
                    finishCallback.run();
                }

                @Override
                public void onUsed() {
                }

                @Override
                public void onLoadResult(boolean result) {
                }

                @Override
                public void onOpened() {
                    /*当广告打开时，显示leaving界面*/
                    if (leavingDelay > 0) {
                        CustomProgressDialog.showLeavingDialog(activity, leavingDialog);
                    }
                }

                @Override
                public void onClosed() {
                    /*广告关闭后，延迟leavingDelay毫秒再关闭leaving界面并调用finishCallback*/
                    handler.postDelayed(() -> finishExit(), leavingDelay);
                }
            });
            ad.show(activity);
        } else {
            finishCallback.run();
        }
    }

    /**
     * Shared ending of the exit flow: the caller's callback runs first, then AdConfig.defer().
     */
    private final Runnable finishCallback = new Runnable() {
        public void run() {
            if (callback != null) {
                callback.run();
            }
            AdConfig.defer();
        }
    };

    /**
     * Result handler for the rate dialog; only the cancelled outcome goes on to the exit ad, any
     * other outcome does nothing here.
     */
    private void showExitAd(InterstitialAdAgent ad, boolean confirmed, boolean cancelled) {
        if (cancelled) {
            showExitAd(ad);
        }
    }

    public ExitShower setCallback(Runnable call) {
        callback = call;
        return this;
    }

    public ExitShower setExitEnabled(boolean enabled) {
        exitEnabled = enabled;
        return this;
    }

    @Override
    public void show(InterstitialAdAgent ad, boolean need) {
        // Prefers the dedicated exit native placement when it has at least one configured item,
        // else falls back to the general native type; the same type feeds the debug message and
        // the exit dialog.
        boolean native_exit = RequestBuilder.getItemCount("ADMOB_NATIVE_EXIT") > 0;
        String type = "ADMOB_NATIVE_EXIT";
        if (!native_exit) {
            type = "ADMOB_NATIVE";
        }
        // Debug-only toast explaining why no exit interstitial is in use, checked in order: exit
        // ad off, native type code 4 not allowed, no ids for the chosen type.
        if (DebugFlags.toastEnabled && !exitEnabled) {
            String message;
            if (!exitAdEnabled) {
                message = "当前未使用退出插页广告并且不显示退出弹窗!";
            } else if (!AdConfig.getTypeAllowed(4, true)) {
                message = "当前未使用退出插页广告并且原生广告也被禁用!";
            } else if (RequestBuilder.getItemCount(type) == 0) {
                message = "当前未使用退出插页广告并且没有原生广告id!";
            } else {
                message = "当前未使用退出插页广告";
            }
            ToastUtils.showLong(activity, message);
        }

        // With personalized ads every dialog and ad is skipped and finishCallback runs directly.
        if (AdConfig.isAdsPersonalized()) {
            finishCallback.run();
        } else {
            boolean netConnected = NetworkUtils.isNetworkConnected(activity);
            if (AppWallDebug.isDebug()) {
                Log.i("ExitShower", "con1:" + rateEnabled + " con2:" + AdConfig.isNativeEnabled() + " con3:" + AdPreferences.isAdvRate() + " con4:" + netConnected);
            }
            // The rate dialog needs all four conditions logged above; it receives the cancel
            // options and the exitEnabled flag.
            if ((rateEnabled) && (AdConfig.isNativeEnabled()) && (AdPreferences.isAdvRate()) && netConnected) {
                RateDialog.showRateDialog(activity, (confirmed, cancelled) -> showExitAd(ad, confirmed, cancelled), showCancelOption, rateCancelable, rateDialogFlag, exitEnabled);
            } else {
                // The exit dialog is used only when there is no ad, exit ads are enabled and the
                // network is up; otherwise showExitAd handles both a real ad and null.
                if ((ad == null) && (exitAdEnabled) && netConnected) {
                    ExitDialog.showExitDialog(activity, type, showCancelOption, true, finishCallback);
                } else {
                    showExitAd(ad);
                }
            }
        }
    }


    public boolean isExitEnabled() {
        return exitEnabled;
    }


    public ExitShower setShowCancelOption(boolean cancel) {
        showCancelOption = cancel;
        return this;
    }

    public boolean isRateEnabled() {
        return rateEnabled;
    }

    /**
     * 控制添加评分对话框后，对话框可不可以被取消显示
     */
    public ExitShower setRateCancelable(boolean cancelable) {
        rateCancelable = cancelable;
        return this;
    }

    public boolean isExitAdEnabled() {
        return exitAdEnabled;
    }

    /**
     * 判断当前显示逻辑是否可以被执行
     */
    @Override
    public boolean canShow() {
        // Same test as the basic shower plus exitEnabled, which defaults to false, so
        // setExitEnabled(true) must be called first.
        return exitEnabled && !AdConfig.isAdsPersonalized() && AdConfig.getTypeAllowed(2, true);
    }


    public int getLeavingDelay() {
        return leavingDelay;
    }

    public boolean isShowCancelOption() {
        return showCancelOption;
    }

    public boolean isRateCancelable() {
        return rateCancelable;
    }

    public boolean isLeavingDialog() {
        return leavingDialog;
    }

    public boolean isRateDialogFlag() {
        return rateDialogFlag;
    }
}
