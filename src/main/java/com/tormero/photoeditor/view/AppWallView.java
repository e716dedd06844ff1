/*
 * A tappable relative layout that opens the gift wall and shows a badge with the current gift
 * count. While attached to a window it listens to AppWallManager and refreshes the badge on each
 * data change. It plays its animation when its window becomes visible, with a minimum gap between
 * starts.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tormero.appwall.AppWallCountView;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.photoeditor.AppResources;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {
	
	private AppWallCountView mAppNum;
	private final Animation mAnimation;
	
	/**
	 * Last window visibility seen. Because it starts at GONE, the first VISIBLE report counts as a
	 * change and can start the animation.
	 */
	private int mVisiblityState = View.GONE;
	private long mAnimationStartTime;

	public AppWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.animId);
		setOnClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Refreshes the badge before registering, so a count that changed while detached shows at
		// once. onDetachedFromWindow removes the listener again, so it is registered only while
		// attached.
		onDataChanged();
		AppWallManager.getInstance().addAppWallListener(this);
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		AppWallManager.getInstance().openGiftWall(getContext());
	}
	
	@Override
	public void onDataChanged() {
		// mAppNum is set in onFinishInflate, so this does nothing before inflation finishes or
		// when that child is absent. A count of 0 hides the badge.
		if (mAppNum != null) {
			final int appNum = AppWallManager.getInstance().getGiftCount();
			mAppNum.setText(String.valueOf(appNum));
			mAppNum.setVisibility(appNum == 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		AppWallManager.getInstance().removeAppWallListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mAppNum = (AppWallCountView) findViewById(AppResources.IdRes.appWallCount);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		if (mVisiblityState != visibility) {
			mVisiblityState = visibility;
			// Acts only on a change to VISIBLE, and only when the animation is not running. With
			// the 500 ms gap, a start at 1000 blocks another at 1300 but allows one at 1600.
			if (mVisiblityState == AppWallView.VISIBLE && (!mAnimation.hasStarted() || mAnimation.hasEnded())) {
				final long now = SystemClock.elapsedRealtime();
				// avoid restarting the animation too frequently
				if (now - mAnimationStartTime > 500L) {
					mAnimationStartTime = now;
					startAnimation(mAnimation);
				}
			}
		}
	}

}
