/*
 * Shared lifecycle for the video player's pop-up panels. A subclass builds its view in
 * createRootView. attachToWindow builds that view once, can make it swallow touches and can give
 * it a rounded translucent background. It then adds the view, centred, on top of the activity's
 * content view. detachFromWindow only removes the view, so mRootView and any fields a subclass set
 * in createRootView last until the next attach. Size, background and touch handling come from
 * overridable hooks, and the three activity lifecycle methods do nothing by default.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lb.library.ViewBackgroundUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.tormero.gallery.activity.VideoPlayActivity;

public abstract class BaseOverlay {

	protected VideoPlayActivity mActivity;
	protected View mRootView;

	public BaseOverlay(VideoPlayActivity activity) {
		mActivity = activity;
	}

	protected abstract View createRootView();

	/**
	 * Creation, the touch listener and the background are applied only on the first call. Later
	 * calls just re-add the kept view when it has no parent, so calling this while the panel is
	 * shown does nothing.
	 */
	public void attachToWindow() {
		if (mRootView == null) {
			mRootView = createRootView();
			if (interceptTouchEvent()) {
				// Returning true consumes every touch on the panel, so touches do not pass through
				// to the views below it.
				mRootView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			if (needBackground()) {
				Drawable background = getBackgroundDrawable();
				ViewBackgroundUtil.setBackground(mRootView, background);
			}
		}
		if (mRootView.getParent() == null) {
			addRootViewToParent();
		}
	}

	protected void addRootViewToParent() {
		// The cast requires the activity's content view to be a FrameLayout. Adding at index
		// getChildCount() puts the panel last, so it draws above the existing children.
		FrameLayout contentView = (FrameLayout) mActivity.getContentView();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		layoutParams.gravity = Gravity.CENTER;
		contentView.addView(mRootView, contentView.getChildCount(), layoutParams);
	}

	public void detachFromWindow() {
		if (isAttached()) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
	}

	protected int getWidth() {
		return FrameLayout.LayoutParams.MATCH_PARENT;
	}

	protected int getHeight() {
		return FrameLayout.LayoutParams.MATCH_PARENT;
	}

	protected boolean needBackground() {
		return true;
	}

	protected boolean interceptTouchEvent() {
		return false;
	}

	public boolean isAttached() {
		return mRootView != null && mRootView.getParent() != null;
	}

	protected Drawable getBackgroundDrawable() {
		int radius = DensityUtils.dpToPx(mActivity, 4.0F);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0x66000000);
		background.setCornerRadius(radius);
		return background;
	}

	protected Drawable getProgressDrawable() {
		return DrawableFactory.createRippleRoundRectDrawable(0x80FFFFFF,
				Color.WHITE, DensityUtils.dpToPx(mActivity, 2.0F));
	}

	public void onActivityCreated() {
		
	}

	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	public void onActivityDestroyed() {
		
	}

}
