/*
 * Shows one gift promotion in a modal dialog: the constructor inflates the layout, fills banner,
 * title and subtitle from the GiftEntity, and makes this dialog the click listener of the two
 * buttons. showDialog stores the newest dialog in a static field so dismissAll can close it, and
 * onDismiss clears that field only while it still points at this instance. Each button dismisses
 * first and then opens GiftActivity on the app tab; only the open button also reports the gift
 * click to AppWallManager. onStart centres and sizes the window whenever the dialog starts.
 */
package com.tormero.appwall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ScreenUtils;
import com.tormero.adv.AdResources;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.display.GiftActivity;

/**
 * 弹窗
 * 
 */
public class AppWallDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private GiftEntity mGiftEntity;

	/**
	 * Most recently shown dialog; showDialog overwrites it without closing an earlier one, so
	 * dismissAll reaches only the latest.
	 */
	private static AppWallDialog mAppWallDialog;

	/**
	 * A null context returns without showing anything; giftEntity must be non-null because the
	 * constructor reads its banner URL, title and subtitle.
	 */
	public static void showDialog(Context context, GiftEntity giftEntity) {
		if (context == null) {
			return;
		}
		mAppWallDialog = new AppWallDialog(context, giftEntity);
		mAppWallDialog.show();
	}

	public static void dismissAll() {
		if (mAppWallDialog != null) {
			mAppWallDialog.dismiss();
			mAppWallDialog = null;
		}
	}

	public AppWallDialog(Context context, GiftEntity giftEntity) {
		super(context, AdResources.StyleResourceIds.appwall_dialog);
		mGiftEntity = giftEntity;
		final View view = LayoutInflater.from(context).inflate(AdResources.LayoutResourceIds.appwall_dialog, null);
		ImageLoader.loadImage((ImageView) view.findViewById(AdResources.ViewResourceIds.dialog_image), giftEntity.getBannerUrl());
		((TextView) view.findViewById(AdResources.ViewResourceIds.dialog_title)).setText(giftEntity.getTitle());
		((TextView) view.findViewById(AdResources.ViewResourceIds.dialog_content)).setText(giftEntity.getSubtitle());
		view.findViewById(AdResources.ViewResourceIds.dialog_more).setOnClickListener(this);
		view.findViewById(AdResources.ViewResourceIds.dialog_open).setOnClickListener(this);

		setContentView(view);
		// Clears the static reference when it holds this dialog, however the dialog closes (back
		// key, outside touch, a button or dismissAll).
		setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The identity check keeps an older dialog that closes late from clearing the reference to
		// a newer one.
		if (mAppWallDialog == this) {
			mAppWallDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing before starting the activity means onDismiss has already run whichever button
		// was pressed.
		dismiss();
		if (v.getId() == AdResources.ViewResourceIds.dialog_more) {
			skipGiftActivity(getContext());
		} else if (v.getId() == AdResources.ViewResourceIds.dialog_open) {
			skipGiftActivity(getContext());
			AppWallManager.getInstance().onGiftClicked(mGiftEntity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Window attributes are set here rather than in the constructor, so they are applied each
		// time the dialog starts.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = ScreenUtils.dpToPx(getContext(), 0.9f);
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.horizontalMargin = 0;
		layoutParams.dimAmount = 0.3f;
		this.getWindow().setAttributes(layoutParams);
	}

	private void skipGiftActivity(Context context) {
		// Both buttons open the app tab, whichever of them was pressed.
		GiftActivity.start(context, GiftActivity.OPEN_TYPE_APP);
	}
}
