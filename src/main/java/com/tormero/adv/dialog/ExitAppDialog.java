/*
 * Builds an exit confirmation dialog whose content, palette and window come from a ShowConfig. The
 * static show method replaces any tracked instance, and the overridden show runs setupWindow after
 * super.show. onShow enters an AdConfig scope and onDismiss leaves it. Every click first dismisses
 * the dialog and then runs the exit callback or reports the gift.
 */
package com.tormero.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ContextUtil;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.tormero.adv.AdResources;
import com.tormero.adv.display.ShowConfig;
import com.tormero.adv.request.AdConfig;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.model.finder.selector.RateSelector;

import java.util.LinkedList;

/**
 * Exit confirmation with an optional gift entry. Only one instance is tracked statically. An
 * AdConfig scope is held from show until dismiss.
 */
public class ExitAppDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, OnConfigurationChangeListener {
	/**
	 * Instance last created by show; cleared by dismissAll and by onDismiss of that same instance.
	 */
	private static ExitAppDialog sExitAppDialog;
	/**
	 * Passed to the window attacher from the ShowConfig, when one is set.
	 */
	private final Activity mActivity;
	private final ShowConfig mExitParams;

	public ExitAppDialog(Activity activity, ShowConfig exitParams) {
		super(activity, AdResources.StyleResourceIds.exitDialog);
		mActivity = activity;
		mExitParams = exitParams;
		setContentView(AdResources.LayoutResourceIds.exitAppDialog);

		ConfigurationLinearLayout container = (ConfigurationLinearLayout) this.findViewById(AdResources.ViewResourceIds.exitAppContainer);
		container.setOnConfigurationChangeListener(this);

		// The gift row is filled only when the config allows cancelling and the app wall config
		// enables banners.
		if (exitParams.isCanCancel() && AppWallManager.getInstance().getConfig().isShowBanner()) {
			showGiftView();
		}

		findViewById(AdResources.ViewResourceIds.exitAppConfirm).setOnClickListener(this);
		findViewById(AdResources.ViewResourceIds.exitAppCancel).setOnClickListener(this);

		setOnDismissListener(this);
		setOnShowListener(this);
		// isCanDismiss picks the dark palette here and the dark window background in setupWindow.
		applyColor(container, exitParams.isCanDismiss());
	}

	/**
	 * Walks the view tree breadth-first from group, queueing each child ViewGroup, and styles
	 * every view whose id is non-zero; views without an id are skipped.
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
	 * Picks text colors or backgrounds by view id for the chosen palette, and leaves unlisted ids
	 * unchanged. The casts require each listed id, except the gift action, to be a TextView.
	 */
	private void applyColorByTag(View view, int tag, boolean blackTheme) {
		GradientDrawable drawable;
		if (tag == AdResources.ViewResourceIds.exitAppBadge) {
			float radius;
			drawable = new GradientDrawable();
			drawable.setColor(blackTheme ? 452984831 : 436207616);
			radius = DensityUtils.dp2px(view.getContext(), 4.0F);
			// only the top-right corner is rounded
			drawable.setCornerRadii(new float[]{0.0F, 0.0F, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F});
			ViewBackgroundUtil.setBackground(view, drawable);
			((TextView) view).setTextColor(blackTheme ? 1728053247 : Color.WHITE);
		} else if (tag == AdResources.ViewResourceIds.giftName || tag == AdResources.ViewResourceIds.exitAppTitle) {
			((TextView) view).setTextColor(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.titleDark : AdResources.Colors.titleLight));
		} else if (tag == AdResources.ViewResourceIds.giftDescription || tag == AdResources.ViewResourceIds.exitAppMessage) {
			((TextView) view).setTextColor(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.messageDark : AdResources.Colors.messageLight));
		} else if (tag == AdResources.ViewResourceIds.giftAction) {
			// Corner radius of 40dp, converted to pixels for this screen.
			float radius = DensityUtils.dp2px(view.getContext(), 40.0F);
			ViewBackgroundUtil.setBackground(view, StateDrawableUtil.createRoundRectStateDrawable(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.accentDark : AdResources.Colors.accentLight), 654311423, radius));
		} else if (tag == AdResources.ViewResourceIds.exitAppConfirm || tag == AdResources.ViewResourceIds.exitAppCancel) {
			((TextView) view).setTextColor(ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.accentDark : AdResources.Colors.accentLight));
		}
	}

	/**
	 * The reference is cleared in finally, so a failed dismiss still leaves no instance tracked.
	 */
	public static void dismissAll() {
		try {
			if (sExitAppDialog != null) {
				sExitAppDialog.dismiss();
			}
		} catch (Exception e) {
			DebugFlags.logError("RateDialog", e);
		} finally {
			sExitAppDialog = null;
		}
	}

	/**
	 * Binds the gift's banner image, title and subtitle, and stores the entity as the view's tag,
	 * which onClick reads to report the gift click.
	 */
	private void fillGiftToView(GiftEntity entity, View gift) {
		ImageView icon = (ImageView) gift.findViewById(AdResources.ViewResourceIds.giftIcon);
		TextView name = (TextView) gift.findViewById(AdResources.ViewResourceIds.giftName);
		TextView description = (TextView) gift.findViewById(AdResources.ViewResourceIds.giftDescription);
		ImageLoader.load(icon, entity.getBannerUrl());
		name.setText(entity.getTitle());
		description.setText(entity.getSubtitle());
		gift.setTag(entity);
		gift.setOnClickListener(this);
	}

	/**
	 * A window attacher from the config takes over all window setup; otherwise the default sizing
	 * and background below are applied.
	 */
	private void setupWindow(Window window) {
		if (mExitParams.getWindowAttacher() != null) {
			mExitParams.getWindowAttacher().attach(mActivity, window);
		} else {
			window.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams params = window.getAttributes();
			// onViewConfigurationChanged recomputes this width the same way, with 0.9, after a
			// configuration change.
			params.width = ScreenUtils.dpToPx(this.getContext(), 0.9F);
			// -2 is WRAP_CONTENT, so the height follows the content.
			params.height = -2;
			params.horizontalMargin = 0.0F;
			params.dimAmount = 0.6F;
			window.setAttributes(params);
			// Replaces the transparent drawable set above with the themed background color.
			window.setBackgroundDrawableResource(mExitParams.isCanDismiss() ? AdResources.ColorResourceIds.exitAppBackgroundDark : AdResources.ColorResourceIds.exitAppBackgroundLight);
		}
	}

	public static void show(Activity activity, ShowConfig exitParams) {
		// For a null or finishing activity nothing happens: the tracked dialog is not dismissed
		// and no callback runs.
		if (activity != null && !activity.isFinishing()) {
			ExitAppDialog.dismissAll();
			sExitAppDialog = new ExitAppDialog(activity, exitParams);
			sExitAppDialog.show();
		}
	}

	private void showGiftView() {
		// Picks a gift through RateSelector. With no gift, the stub is never inflated.
		GiftEntity giftEntity = AppWallManager.getInstance().getGiftModel().query(new RateSelector(true));
		if (giftEntity == null) {
			return;
		}
		View gift;
		ViewStub viewStub = (ViewStub) findViewById(AdResources.ViewResourceIds.giftStub);
		// A ViewStub loses its parent once inflated, so later calls look up the already inflated
		// gift layout by id.
		if (viewStub != null && viewStub.getParent() != null) {
			gift = viewStub.inflate();
		} else {
			gift = findViewById(AdResources.ViewResourceIds.giftLayout);
		}
		if (gift == null) {
			return;
		}
		fillGiftToView(giftEntity, gift);
	}

	@Override
	public void onClick(View view) {
		// Runs for every click, so the dialog closes before the callback or gift action.
		dismissAll();
		if (AdResources.ViewResourceIds.exitAppConfirm == view.getId()) {
			// Confirming turns native ads back on before running the exit callback.
			AdConfig.setNativeEnabled(true);
			if (mExitParams.getCallback() != null) {
				mExitParams.getCallback().run();
			}
		} else {
			Object tag = view.getTag();
			// Only a view whose tag is a GiftEntity, as set by fillGiftToView, reports a gift
			// click.
			if (tag instanceof GiftEntity) {
				AppWallManager.getInstance().onGiftClicked((GiftEntity) tag);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Balances enterScope from onShow. The static reference is cleared only for the tracked
		// instance, so a replaced dialog cannot clear its successor.
		AdConfig.exitScope();
		if (sExitAppDialog == this) {
			sExitAppDialog = null;
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		AdConfig.enterScope();
	}

	@Override
	public void onViewConfigurationChanged(Configuration newConfig) {
		// Only the width is recalculated for the new configuration; the other attributes stay as
		// setupWindow set them.
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ScreenUtils.dpToPxForConfig(this.getContext(), newConfig, 0.9F);
			window.setAttributes(params);
		}
	}

	@Override
	public void show() {
		super.show();
		if (getWindow() != null) {
			setupWindow(getWindow());
		}
	}
}
