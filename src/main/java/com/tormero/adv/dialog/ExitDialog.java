/*
 * Shows an exit dialog whose body comes from an ExitDialogLayout, chosen by showExitDialog from ad
 * readiness and gift availability. The content is rebuilt and recolored on every configuration
 * change, and the ad flag view is hidden when the layout gives no view. Confirm or back dismisses
 * the dialog and posts the exit callback 50 ms later, while cancel only dismisses. onShow enters
 * an AdConfig scope that onDismiss leaves.
 */
package com.tormero.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.ContextUtil;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.MainThreadRunner;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.configuration.ConfigurationFrameLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.tormero.adv.AdManager;
import com.tormero.adv.AdResources;
import com.tormero.adv.dialog.layout.ExitAdmobWithGiftLayout;
import com.tormero.adv.dialog.layout.ExitDialogLayout;
import com.tormero.adv.dialog.layout.ExitGiftLayout;
import com.tormero.adv.dialog.layout.NativeAdsLayout;
import com.tormero.adv.request.AdConfig;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.finder.selector.RateSelector;

import java.util.LinkedList;

/**
 * Bottom-anchored exit dialog showing a native ad, a gift, or both. Only one instance is tracked
 * statically. An AdConfig scope is held from show until dismiss.
 */
public class ExitDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, OnConfigurationChangeListener {
	/**
	 * Instance last created by showExitDialog; cleared by dismissAll, dismissDialogInActivity and
	 * onDismiss of that same instance.
	 */
	private static ExitDialog sExitDialog;
	/**
	 * Hidden whenever the current layout gives no content view.
	 */
	private final View mAdFlagView;
	private final Activity mActivity;
	private boolean mBlackTheme;
	private final ConfigurationFrameLayout mContainerView;
	private final ExitDialogLayout mExitLayout;
	/**
	 * Exit callback run by doExitOperation; may be null.
	 */
	private final Runnable mExitOperation;

	public ExitDialog(Activity activity, boolean blackTheme, Runnable runnable, ExitDialogLayout layout) {
		super(activity, AdResources.StyleResourceIds.exitDialog);
		mExitOperation = runnable;
		mBlackTheme = blackTheme;
		mActivity = activity;
		mExitLayout = layout;
		setContentView(AdResources.LayoutResourceIds.exitDialog);

		mAdFlagView = findViewById(AdResources.ViewResourceIds.adFlag);
		mContainerView = (ConfigurationFrameLayout) findViewById(AdResources.ViewResourceIds.exitContainer);
		mContainerView.setOnConfigurationChangeListener(this);
		// Called here so the content exists before show. mContainerView must be assigned first,
		// because this method uses it.
		onViewConfigurationChanged(activity.getResources().getConfiguration());

		findViewById(AdResources.ViewResourceIds.exitCancel).setOnClickListener(this);
		findViewById(AdResources.ViewResourceIds.exitConfirm).setOnClickListener(this);

		setOnDismissListener(this);
		setOnShowListener(this);
	}

	/**
	 * Breadth-first walk from group that passes each view with a non-zero id to applyColorByTag,
	 * including views added by the layout object.
	 */
	private void applyColor(ViewGroup group, boolean blackTheme) {
		LinkedList<ViewGroup> deque = new LinkedList<ViewGroup>();
		deque.add(group);
		while (!deque.isEmpty()) {
			ViewGroup parent = deque.remove(0);
			if (parent.getId() != 0) {
				applyColorByTag(parent, parent.getId(), blackTheme);
			}
			for (int i = 0; i < parent.getChildCount(); ++i) {
				View sub = parent.getChildAt(i);
				if (sub.getId() != 0) {
					applyColorByTag(sub, sub.getId(), blackTheme);
				}
				if (sub instanceof ViewGroup) {
					deque.add((ViewGroup) sub);
				}
			}
		}
	}

	/**
	 * Picks colors by view id for the theme; unlisted ids keep what the layout defines.
	 */
	private void applyColorByTag(View view, int tag, boolean blackTheme) {
		Drawable colorDrawable;
		if (tag == AdResources.ViewResourceIds.exitPanel || tag == AdResources.ViewResourceIds.adPanel) {
			view.setBackgroundResource(blackTheme ? AdResources.ColorResourceIds.panelBackgroundDark : AdResources.ColorResourceIds.panelBackgroundLight);
		} else if (tag == AdResources.ViewResourceIds.exitButtonDivider) {
			view.setBackgroundColor(blackTheme ? 0xffffffff : 0x1a000000);
		} else if (tag == AdResources.ViewResourceIds.exitMessage) {
			((TextView) view).setTextColor(blackTheme ? 0xffffffff : 0xff000000);
		} else if (tag == AdResources.ViewResourceIds.exitCancel || tag == AdResources.ViewResourceIds.exitConfirm) {
			((TextView) view).setTextColor(blackTheme ? 0xffffffff : 0xff000000);
			colorDrawable = StateDrawableUtil.createSolidStateDrawable(0, blackTheme ? 0x33ffffff : 0x1a000000);
			ViewBackgroundUtil.setBackground(view, colorDrawable);
		} else if (tag == AdResources.ViewResourceIds.exitDivider) {
			view.setBackgroundColor(blackTheme ? 0x26ffffff : 0x1a000000);
		} else if (tag == AdResources.ViewResourceIds.exitOverlay) {
			view.setBackgroundColor(blackTheme ? 0xfff1f1f1 : 0x99000000);
		} else if (tag == AdResources.ViewResourceIds.adHeadline || tag == AdResources.ViewResourceIds.adName || tag == AdResources.ViewResourceIds.giftTitle) {
			((TextView) view).setTextColor(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.titleDark : AdResources.Colors.titleLight));
		} else if (tag == AdResources.ViewResourceIds.adBody || tag == AdResources.ViewResourceIds.giftBody) {
			((TextView) view).setTextColor(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.messageDark : AdResources.Colors.messageLight));
		} else if (tag == AdResources.ViewResourceIds.adCallToAction || tag == AdResources.ViewResourceIds.giftCallToAction) {
			float radius = DensityUtils.dp2px(view.getContext(), 40.0F);
			Drawable selector = StateDrawableUtil.createRoundRectStateDrawable(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.accentDark : AdResources.Colors.accentLight), 654311423, radius);
			ViewBackgroundUtil.setBackground(view, selector);
		}
	}

	public static void dismissAll() {
		try {
			if (sExitDialog != null) {
				sExitDialog.dismiss();
			}
		} catch (Exception e) {
			DebugFlags.logError("RateDialog", e);
		} finally {
			// Cleared in finally, so the reference is dropped even if dismiss throws.
			sExitDialog = null;
		}
	}

	/**
	 * Dismisses only when the tracked dialog was created for this activity; otherwise it stays
	 * open and tracked.
	 */
	public static void dismissDialogInActivity(Activity activity) {
		try {
			if (sExitDialog != null && sExitDialog.mActivity == activity) {
				sExitDialog.dismiss();
				sExitDialog = null;
			}
		} catch (Exception e) {
			DebugFlags.logError("RateDialog", e);
		}
	}

	private void doExitOperation() {
		// Posted with a 50 ms delay, so the callback runs after the current click or back-press
		// handling has returned.
		MainThreadRunner.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mExitOperation != null) {
					mExitOperation.run();
				}
			}
		}, 50);
	}

	private void setupWindow(Window window) {
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams params = window.getAttributes();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, anchored at the
		// bottom. A windowAnimations value of 0 turns off the style's window animation.
		params.width = -1;
		params.height = -2;
		params.horizontalMargin = 0.0F;
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0.6F;
		params.windowAnimations = 0;
		window.setAttributes(params);
		// Replaces the transparent drawable set above with the themed background.
		window.setBackgroundDrawableResource(mBlackTheme ? AdResources.ColorResourceIds.exitBackgroundDark : AdResources.ColorResourceIds.exitBackgroundLight);
	}

	public static void showExitDialog(Activity activity, String beautyAdTag, boolean blackTheme, boolean requestGift, Runnable callback) {
		// With native ads disabled, or a null or finishing activity, the callback runs at once and
		// no dialog is built.
		if (!AdConfig.isNativeEnabled() || activity == null || activity.isFinishing()) {
			if (callback != null) {
				callback.run();
			}
			return;
		}

		ExitDialogLayout layout = null;
		// Ad ready with a gift gives ExitAdmobWithGiftLayout, and an ad ready alone gives
		// NativeAdsLayout. An ad not ready is preloaded, and then a gift alone gives
		// ExitGiftLayout and no gift gives no dialog.
		boolean adReady = AdManager.getInstance().isAdReady(beautyAdTag);
		// The gift is queried only when requestGift is true.
		GiftEntity giftEntity = requestGift ? AppWallManager.getInstance().getGiftModel().query(new RateSelector(true)) : null;

		if (adReady) {
			if (giftEntity != null) {
				layout = new ExitAdmobWithGiftLayout(activity, beautyAdTag, giftEntity);
			} else {
				layout = new NativeAdsLayout(activity, beautyAdTag);
			}
		} else {
			AdManager.getInstance().preloadAds(new String[]{beautyAdTag});
			if (giftEntity != null) {
				layout = new ExitGiftLayout(activity, giftEntity);
			}
		}

		if (layout != null) {
			// A tracked dialog is dismissed only when a new one replaces it.
			dismissAll();
			sExitDialog = new ExitDialog(activity, blackTheme, callback, layout);
			sExitDialog.show();
		} else if (callback != null) {
			callback.run();
		}
	}

	@Override
	public void onBackPressed() {
		// Back works like confirm: the dialog closes and the exit callback is posted.
		dismissAll();
		doExitOperation();
	}

	@Override
	public void onClick(View view) {
		if (AdResources.ViewResourceIds.exitConfirm == view.getId()) {
			dismissAll();
			doExitOperation();
		} else if (AdResources.ViewResourceIds.exitCancel == view.getId()) {
			// Cancel only closes the dialog; the exit callback is not run.
			dismissAll();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Balances enterScope from onShow, whichever way the dialog was closed.
		AdConfig.exitScope();
		// Cleared only when this dialog is the tracked one.
		if (sExitDialog == this) {
			sExitDialog = null;
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		AdConfig.enterScope();
	}

	@Override
	public void onViewConfigurationChanged(Configuration newConfig) {
		// Removes the old content and asks the layout object for a view matching the new
		// orientation, so landscape and portrait can differ.
		mContainerView.removeAllViews();
		View layout = mExitLayout.getContentView(ScreenUtils.isLandscape(newConfig));
		if (layout != null) {
			mContainerView.addView(layout, new FrameLayout.LayoutParams(-1, -2));
			// Coloring starts from the container's parent, so the panels around the content follow
			// the theme too.
			applyColor((ViewGroup) mContainerView.getParent(), mBlackTheme);
		}
		ViewBackgroundUtil.setGone(mAdFlagView, layout == null);
	}

	@Override
	public void show() {
		super.show();
		if (getWindow() != null) {
			setupWindow(getWindow());
		}
	}
}
