/*
 * A base DialogFragment bound to a host of type T that sizes and places its window through
 * overridable hooks, styles the system bars, defers dismissal while the host has saved state, and
 * can load data in the background. onAttach stores the host and the starting orientation. onStart
 * fills the window attributes through resetWindowLayoutParams and clears the window background,
 * and onViewCreated paints the content view with createBackgroundDrawable. The mDestroyed flag is
 * cleared in onCreate and onViewCreated and set in onDestroyView; loadData reads it so results
 * arriving after the view is gone are dropped. onConfigurationChanged recomputes only width and
 * height, and only when landscape flips.
 */
package com.tormero.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lb.library.ColorUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.ResourceIds;
import com.tormero.base.task.TaskQueue;

/**
 * 全局对话框基类
 * <p/>
 */
public abstract class BDialog<T extends BActivity> extends DialogFragment {

    /**
     * 宿主
     */
    protected T mActivity;
    /**
     * Holds at most one listener, called from onDismiss after the framework's own handling; a
     * second setOnDismissListener call replaces the first.
     */
    private OnDismissListener mOnDismissListener;
    /**
     * Orientation recorded at attach or at the last flip; onConfigurationChanged compares against
     * it so the size is recomputed only on a real landscape/portrait change.
     */
    protected boolean mLandscape;

    /**
     * Starts true, so isDestroyed reports destroyed until onCreate runs; loadData checks it on
     * both the background and UI threads.
     */
    private boolean mDestroyed = true;

    protected void applyDialogBackground(View view) {
        ViewBackgroundUtil.setBackground(view, createBackgroundDrawable());
    }

    /**
     * The drawable is set on the view from getApplyBackgroundView, because onStart makes the
     * window background itself transparent.
     */
    protected abstract Drawable createBackgroundDrawable();

    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss-tolerant path, so dismissing after the host
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // With no host attached yet, the call does nothing.
        if (mActivity != null) {
            // After the host has saved state, the dismissal is queued on the host as a task named
            // after the concrete class and runs once the host resumes.
            if (!mActivity.isAfterSaveInstanceState()) {
                safeDismiss();
            } else {
                mActivity.runAfterResumed(new TaskQueue.Task("dismiss-" + getClass().getName()) {
                    @Override
                    public void run() {
                        safeDismiss();
                    }
                }, true);
            }
        }
    }

    protected FragmentManager getActivityFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    /**
     * Hook for subclasses to pick a child view to receive the background; the default uses the
     * root view.
     */
    protected View getApplyBackgroundView(View view) {
        return view;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    protected float getDimAmount() {
        return 0.35f;
    }

    protected int getGravity() {
        return isBottom() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    protected int getHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * -1 means no soft input mode; resetWindowLayoutParams then leaves the window's mode
     * untouched.
     */
    protected int getSoftInputMode() {
        return -1;
    }

    protected int getStatusBaColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getTheme() {
        // Transparent-bar dialogs use a dedicated theme resource; other dialogs keep the style
        // chosen in onCreate.
        return isTransparentSystemBarStyle() ? ResourceIds.MiscIds.transparentDialogTheme : super.getTheme();
    }

    protected int getWidth(Configuration configuration) {
        // Bottom dialogs span the full width; centred ones take the width ScreenUtils computes for
        // the given configuration with the factor 0.9f.
        return isBottom() ? WindowManager.LayoutParams.MATCH_PARENT
                : ScreenUtils.dpToPxForConfig(mActivity, configuration, 0.9f);
    }

    protected int getWindowAnimations() {
        return isBottom() ? ResourceIds.MiscIds.bottomDialogAnimation : ResourceIds.MiscIds.centerDialogAnimation;
    }

    protected boolean isBottom() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isNavigationBarWhite() {
        return ColorUtil.isLightColor(getNavigationBarColor());
    }

    public boolean isNavigationTransparent() {
        return false;
    }

    protected boolean isStatusBarWhite() {
        return ColorUtil.isLightColor(getStatusBaColor());
    }

    protected boolean isTransparentSystemBarStyle() {
        return false;
    }

    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadDataInBackgroundThread on the shared executor and hands the result, together with
     * the original data argument, to onDataLoaded on the UI thread. The destroyed flag is checked
     * before loading, after loading and again on the UI thread, because the view can be torn down
     * at any of those points. A late result is discarded, not delivered.
     */
    protected void loadData(final Object data) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // 判断是否已销毁
                if (isDestroyed()) {
                    return;
                }
                final Object result = loadDataInBackgroundThread(data);
                if (!isDestroyed() && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 判断是否已销毁
                            if (isDestroyed()) {
                                return;
                            }
                            onDataLoaded(data, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * The default returns null, so onDataLoaded gets a null result unless a subclass overrides
     * this.
     */
    protected Object loadDataInBackgroundThread(Object data) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Styles the bars once the dialog exists; the method is public so the styling can be
        // applied again after colours change.
        requestRefreshSystemUI();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is checked against the erased bound BActivity, so attaching to any other
        // activity throws ClassCastException here.
        mActivity = (T) activity;
        Configuration configuration = mActivity.getResources().getConfiguration();
        mLandscape = ScreenUtils.isLandscape(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        if (mLandscape != landscape) {
            mLandscape = landscape;

            // Only width and height are recomputed; gravity, dim and animations set in onStart
            // stay as they were.
            Window window = getDialog().getWindow();
            if (window != null) {
                LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = getWidth(newConfig);
                    params.height = getHeight(newConfig);
                    window.setAttributes(params);
                }
            }
            onScreenOrientationChanged(landscape);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API level 21 the dialog uses STYLE_NORMAL with a no-action-bar Holo dialog theme;
        // every other level uses STYLE_NO_TITLE with the plain Holo dialog theme.
        if (VERSION.SDK_INT == VERSION_CODES.LOLLIPOP) {// 21
            setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }
        setShowsDialog(true);
        setCancelable(true);
        // Cleared here and again in onViewCreated, so a dialog whose view was destroyed and
        // rebuilt accepts loadData results again.
        mDestroyed = false;
    }

    protected void onDataLoaded(Object data, Object result) {
    }

    @Override
    public void onDestroyView() {
        mDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    protected void onScreenOrientationChanged(boolean landscape) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                LayoutParams params = window.getAttributes();
                if (params != null) {
                    resetWindowLayoutParams(params);
                    window.setAttributes(params);
                    // The transparent window background leaves the drawable set in onViewCreated
                    // as the only visible backing.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            // Applied on every start, so an override returning false keeps taps outside the dialog
            // from dismissing it.
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mDestroyed = false;
        applyDialogBackground(getApplyBackgroundView(view));
        super.onViewCreated(view, savedInstanceState);
    }

    public void requestRefreshSystemUI() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                setSystemUiFlags(dialog, window);
            }
        }
    }

    /**
     * Called from onStart with the window's current attributes; edits them in place, and the
     * caller writes them back with setAttributes.
     */
    protected void resetWindowLayoutParams(LayoutParams params) {
        // 设置对话框显示哪个角落，在真实窗口的坐标
        int gravity = getGravity();
        params.gravity = gravity;
        Configuration configuration = mActivity.getResources().getConfiguration();
        params.width = getWidth(configuration);
        params.height = getHeight(configuration);
        params.horizontalMargin = 0;
        params.dimAmount = getDimAmount(); // 遮盖层不透明度
        int softInputMode = getSoftInputMode();
        // Example: the default -1 keeps the theme's soft input mode, while a subclass returning
        // SOFT_INPUT_ADJUST_RESIZE replaces it.
        if (softInputMode != -1) {
            params.softInputMode = softInputMode;
        }

        params.windowAnimations = getWindowAnimations(); // 动画
    }

    protected void safeDismiss() {
        // Calls the framework dismissal directly, skipping the overridden dismissAllowingStateLoss
        // so the state check and queuing are not repeated.
        super.dismissAllowingStateLoss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    protected void setSystemUiFlags(Dialog dialog, Window window) {
        // Only transparent-bar dialogs change the bar colours and icon styles; other dialogs keep
        // what their theme sets.
        if (isTransparentSystemBarStyle()) {
            // 判断是否时透明模式
            StatusBarUtil.setStatusAndNavigationBarStyle(window, isStatusBarWhite(),
                    getStatusBaColor(),
                    isNavigationTransparent(), isNavigationBarWhite(), getNavigationBarColor());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Without an attached host, the state check is skipped and the framework commit runs as
        // usual.
        if (mActivity != null) {
            if (!mActivity.isAfterSaveInstanceState()) {
                return super.show(transaction, tag);
            } else {
                // After state loss the transaction is not committed and the dialog is not shown.
                return -1;
            }
        } else {
            return super.show(transaction, tag);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // On a manager that has already saved state, the call is ignored: nothing is committed, no
        // state-loss exception is thrown, and the dialog is not shown.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        // Same guard as show: a manager with saved state makes this a no-op rather than an
        // immediate commit.
        if (!manager.isStateSaved()) {
            super.showNow(manager, tag);
        }
    }
}
