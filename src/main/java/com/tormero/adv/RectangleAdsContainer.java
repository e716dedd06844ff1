/*
 * A LinearLayout that requests a type 3 ad agent for its group from the shared AdmobAdPool,
 * attaches itself to that agent and asks it to show. requestAd delivers the agent through
 * onAdmobAdReady, which releases any agent it replaces. With mAutoControl set, attaching to a
 * window starts the request, and detaching releases the agent and removes the pending pool
 * callback.
 */
package com.tormero.adv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.lb.library.DebugFlags;
import com.lb.library.listener.OnViewSizeChangeListener;
import com.tormero.adv.agent.AdAgent;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.RectangleAdAgent;
import com.tormero.adv.pool.AdmobAdPool;
import com.tormero.adv.request.AttachedViewRegistry;
import com.tormero.beautycam.R;

public class RectangleAdsContainer extends LinearLayout implements AdmobAdPool.AdReadyCallback {
	private RectangleAdAgent mRectangleAdAgent;
	private OnViewSizeChangeListener mOnViewSizeChangeListener;
	private AdStateListener mOnAdListener;
	private String mGroupName;
	private boolean mAutoControl;
	private boolean mLoadNextAd;

	public RectangleAdsContainer(Context context) {
		this(context, null);
	}

	public RectangleAdsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectangleAdsContainer);
			mGroupName = ta.getString(R.styleable.RectangleAdsContainer_groupName);
			mAutoControl = ta.getBoolean(R.styleable.RectangleAdsContainer_autoControl, true);
			mLoadNextAd = ta.getBoolean(R.styleable.RectangleAdsContainer_loadNextAd, true);
			ta.recycle();
		} else {
			// Unlike NativeAdsContainer, a container built in code starts with automatic control
			// on.
			mAutoControl = true;
			mLoadNextAd = true;
		}

		// Uses a software layer, whereas the native container uses a hardware layer.
		if (getLayerType() != LAYER_TYPE_SOFTWARE) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public boolean isAdsShown() {
		boolean isShown = false;
		if (mRectangleAdAgent != null && getChildCount() != 0) {
			int state = mRectangleAdAgent.getState();
			if (state == AdAgent.STATE_LOADED || state == AdAgent.STATE_USED || state == AdAgent.STATE_OPENED || state == AdAgent.STATE_CLOSED) {
				isShown = true;
			}
		}
		return isShown;
	}

	public void loadNextAd() {
		// Uses requestAd rather than fetchAd and passes no hide-ads flag. The result comes back
		// through onAdmobAdReady.
		AdManager.getInstance().getAdLoader().requestAd(mGroupName, false, this);
	}

	@Override
	public void onAdmobAdReady(AdAgent adAgent) {
		// A null result is ignored silently, and a type other than 3 only logs in debug builds;
		// either way, the current agent stays.
		if (adAgent == null) {
			return;
		} else if (adAgent.getType() != 3) {
			if (DebugFlags.DEBUG) {
				Log.e("RectangleAdsContainer", "mGroupName:" + mGroupName + " 不是Rectangle类型广告!");
			}
			return;
		}

		if (mRectangleAdAgent != null) {
			mRectangleAdAgent.release();
		}

		mRectangleAdAgent = (RectangleAdAgent) adAgent;

		// Unlike the native container, the listener is added here before the container is set.
		if (mOnAdListener != null) {
			mRectangleAdAgent.addListener(mOnAdListener);
		}

		mRectangleAdAgent.setContainer(this);
		mRectangleAdAgent.tryShow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			AttachedViewRegistry.attach(this);
			if (mAutoControl) {
				loadNextAd();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isInEditMode()) {
			AttachedViewRegistry.detach(this);
			if (mAutoControl) {
				release();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnViewSizeChangeListener != null) {
			mOnViewSizeChangeListener.onViewSizeChanged(w, h);
		}
	}

	/**
	 * The pool callback is removed on every call, so a pending request cannot reach a detached
	 * view. The agent field keeps its reference after release.
	 */
	public void release() {
		if (mRectangleAdAgent != null) {
			mRectangleAdAgent.release();
		}

		AdManager.getInstance().getAdLoader().removeCallback(mGroupName, this);
	}

	public void setAutoControl(boolean autoControl) {
		mAutoControl = autoControl;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public void setLoadNextAd(boolean loadNextAd) {
		mLoadNextAd = loadNextAd;
	}

	/**
	 * Stored for later agents and also added to the current one at once; an earlier listener is
	 * not removed from that agent.
	 */
	public void setOnAdListener(AdStateListener onAdListener) {
		mOnAdListener = onAdListener;
		if (mRectangleAdAgent != null) {
			mRectangleAdAgent.addListener(onAdListener);
		}
	}

	public void setOnViewSizeChangeListener(OnViewSizeChangeListener onViewSizeChangeListener) {
		this.mOnViewSizeChangeListener = onViewSizeChangeListener;
	}

	public void show() {
		loadNextAd();
	}

}
