/*
 * Dialog that shows one gift, with content built by a helper inside a frame that reports
 * configuration changes, so the view is replaced with the landscape or portrait version and the
 * width is recomputed. showDialog builds and shows it and records it in a static field that
 * isShown and dismissAll use. A "then" runnable from the caller runs exactly once, on dismiss, on
 * dismissAll, or right away if showing throws. onShow and onDismiss bracket the visible period
 * with AdConfig enterScope and exitScope.
 */
package com.tormero.appwall.display;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.ScreenUtils;
import com.lb.library.configuration.ConfigurationFrameLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.tormero.adv.AdResources;
import com.tormero.adv.request.AdConfig;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.model.display.BaseGiftDialogHelper;
import com.tormero.appwall.util.AppWallDebug;

public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, OnConfigurationChangeListener {
    /**
     * The most recently shown dialog; showDialog overwrites it.
     */
    private static GiftDisplayDialog sGiftDisplayDialog;

    private final BaseGiftDialogHelper mGiftDialogHelper;
    private final ConfigurationFrameLayout mContentView;
    private Runnable mRunnable;

    public GiftDisplayDialog(Context context, GiftEntity giftEntity, Runnable runnable) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

        mRunnable = runnable;
        mGiftDialogHelper = BaseGiftDialogHelper.create(context, giftEntity);
        mContentView = new ConfigurationFrameLayout(context);
        mContentView.setOnConfigurationChangeListener(this);
        // Fills the frame for the current orientation before it becomes the dialog's content.
        onViewConfigurationChanged(context.getResources().getConfiguration());
        setContentView(mContentView);
        setOnDismissListener(this);
        setOnShowListener(this);
        WallReporter.logEventWithId(context, 0, 0);
    }

    public static void dismissAll() {
        if (sGiftDisplayDialog != null) {
            // Runs the runnable before dismissing; because it is then cleared, the onDismiss
            // callback does not run it again.
            sGiftDisplayDialog.executeThenOperation();
            try {
                sGiftDisplayDialog.dismiss();
                sGiftDisplayDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing after the run makes the runnable one-shot whatever mix of paths calls this.
     */
    private void executeThenOperation() {
        if (mRunnable != null) {
            mRunnable.run();
            mRunnable = null;
        }
    }

    public static boolean isShown() {
        try {
            // Any exception from the check counts as not shown.
            return sGiftDisplayDialog != null && sGiftDisplayDialog.isShowing();
        } catch (Exception e) {
            return false;
        }
    }

    private void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.dpToPx(getContext(), 0.9f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(AdResources.drawable.awall_dialog_bg);
    }

    /**
     * A null context does nothing at all, and the runnable is not run.
     */
    public static void showDialog(Context context, GiftEntity giftEntity, Runnable runnable) {
        if (context != null) {
            GiftDisplayDialog dialog = null;
            try {
                dialog = new GiftDisplayDialog(context, giftEntity, runnable);
                sGiftDisplayDialog = dialog;
                sGiftDisplayDialog.show();
                // Counted only once show returned without throwing.
                AdConfig.addShownCount(1);
            } catch (Exception e) {
                AppWallDebug.log("GiftDisplayDialog", e);
                // Clears the runnable on the partly built dialog so a later dismiss cannot run it
                // a second time after the direct call below.
                if (dialog != null) {
                    dialog.mRunnable = null;
                }
                if (runnable != null) {
                    // Still runs the continuation so the caller's flow goes on when the dialog
                    // cannot be shown.
                    runnable.run();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AdConfig.exitScope();
        // Clears the static field only if it still points at this dialog, so dismissing an older
        // dialog does not drop a newer one.
        if (sGiftDisplayDialog == this) {
            sGiftDisplayDialog = null;
        }
        executeThenOperation();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AdConfig.enterScope();
        // Takes the static slot only when it is empty, leaving one set by showDialog in place.
        if (sGiftDisplayDialog == null) {
            sGiftDisplayDialog = this;
        }
    }

    @Override
    public void onViewConfigurationChanged(Configuration newConfig) {
        if (getWindow() != null) {
            // Old content is removed before the orientation-specific view is added, so the frame
            // holds only one child.
            mContentView.removeAllViews();

            View contentView = mGiftDialogHelper.getContentView(ScreenUtils.isLandscape(newConfig));
            mContentView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Width is recomputed from the new configuration rather than from the current
                // resources.
                lp.width = ScreenUtils.dpToPxForConfig(getContext(), newConfig, 0.9f);
                window.setAttributes(lp);
            }
        }
    }

    @Override
    public void show() {
        super.show();

        if (getWindow() != null) {
            // Window attributes and background are applied after super.show.
            setupWindow(getWindow());
        }
    }
}
