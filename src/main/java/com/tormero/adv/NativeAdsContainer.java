/*
 * A FrameLayout that obtains a native ad agent for its group from the shared AdmobAdPool, attaches
 * itself to that agent and asks it to show. fetchAd delivers the agent through onAdmobAdReady,
 * which releases any previous agent before adopting the new one. setAd builds a NativeAdView from
 * mInflateLayoutId and binds the ad's assets into it. With mAutoControl set, attaching to a window
 * starts a fetch, and detaching releases the agent and drops the pending pool callback.
 * mOnNativeViewChangedListener hears of each new ad view, and of null on release.
 */
package com.tormero.adv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lb.library.DebugFlags;
import com.lb.library.listener.OnViewSizeChangeListener;
import com.tormero.adv.agent.AdAgent;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.NativeAdAgent;
import com.tormero.adv.pool.AdmobAdPool;
import com.tormero.adv.request.AttachedViewRegistry;
import com.tormero.beautycam.R;

import java.util.List;

/**
 * 显示Native广告的view
 */
public class NativeAdsContainer extends FrameLayout implements AdmobAdPool.AdReadyCallback {
	/**
	 * The current agent. On each accepted onAdmobAdReady, the old one is released and this field
	 * is replaced.
	 */
	protected NativeAdAgent mNativeAdAgent;
	/**
	 * Stored so that each newly adopted agent also receives it.
	 */
	protected AdStateListener mOnAdListener;
	protected OnViewSizeChangeListener mOnViewSizeChangeListener;
	protected OnNativeViewChangedListener mOnNativeViewChangedListener;
	/**
	 * Layout resource inflated inside the NativeAdView; a value of 0 makes setAd do nothing.
	 */
	protected int mInflateLayoutId;
	protected String mGroupName;
	/**
	 * Set only from XML (default true) or through setAutoControl. A container built in code starts
	 * with false, so attaching it to a window does not fetch.
	 */
	protected boolean mAutoControl;
	/**
	 * Passed to fetchAd as its third argument.
	 */
	protected boolean mShowEvenIfHideAds;
	protected boolean mLoadNextAd;

	public NativeAdsContainer(Context context) {
		this(context, null);
	}

	public NativeAdsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NativeAdsContainer);
			mGroupName = ta.getString(R.styleable.NativeAdsContainer_groupName);
			mAutoControl = ta.getBoolean(R.styleable.NativeAdsContainer_autoControl, true);
			mLoadNextAd = ta.getBoolean(R.styleable.NativeAdsContainer_loadNextAd, true);
			mShowEvenIfHideAds = ta.getBoolean(R.styleable.NativeAdsContainer_showEvenIfHideAds, false);
			mInflateLayoutId = ta.getResourceId(R.styleable.NativeAdsContainer_inflateLayoutId, 0);

			ta.recycle();
		} else {
			// Only mLoadNextAd is set here; mAutoControl, mShowEvenIfHideAds and mInflateLayoutId
			// keep their zero values.
			mLoadNextAd = true;
		}

		// Uses a hardware layer for this view and its children so video surfaces can draw. The
		// check skips a redundant layer change.
		if (getLayerType() != LAYER_TYPE_HARDWARE) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Looks up asset views by fixed ids in the inflated layout; an id the layout lacks yields
	 * null, and that asset is skipped. A text asset the ad lacks is made INVISIBLE, keeping its
	 * space, while a missing icon is made GONE. setNativeAd is called last, after every asset view
	 * has been registered.
	 */
	protected NativeAdView bindNativeAdView(NativeAdView nativeAdView, NativeAd ad) {
		ImageView mainImageView = nativeAdView.findViewById(R.id.ad_image);
		TextView adHeadline = (TextView) nativeAdView.findViewById(R.id.ad_headline);
		TextView adBody = (TextView) nativeAdView.findViewById(R.id.ad_body);
		TextView adAction = (TextView) nativeAdView.findViewById(R.id.ad_action);
		ImageView adAppIcon = (ImageView) nativeAdView.findViewById(R.id.ad_icon);
		TextView adAdvertiser = (TextView) nativeAdView.findViewById(R.id.ad_advertiser);
		MediaView mediaView = (MediaView) nativeAdView.findViewById(R.id.ad_media);

		nativeAdView.setHeadlineView(adHeadline);
		nativeAdView.setBodyView(adBody);
		nativeAdView.setCallToActionView(adAction);
		nativeAdView.setIconView(adAppIcon);
		nativeAdView.setAdvertiserView(adAdvertiser);

		// The MediaView is preferred. If registering it throws, mediaView is nulled so the code
		// below takes the plain image path instead.
		try {
			if (mediaView != null) {
				mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
				nativeAdView.setMediaView(mediaView);
			} else {
				nativeAdView.setImageView(mainImageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaView = null;
			nativeAdView.setImageView(mainImageView);
		}

		if (mediaView != null) {
			MediaContent mediaContent = ad.getMediaContent();
			if (mediaContent != null) {
				mediaView.setVisibility(View.VISIBLE);
				// Video starts muted.
				if (mediaContent.hasVideoContent()) {
					mediaContent.getVideoController().mute(true);
				}
				mediaView.setMediaContent(mediaContent);
			} else {
				mediaView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mainImageView != null) {
				List<NativeAd.Image> images = ad.getImages();
				// Only the first image is shown; an empty list leaves the ImageView unchanged.
				if (images.size() > 0) {
					mainImageView.setImageDrawable(images.get(0).getDrawable());
				}
			}
		}

		if (adHeadline != null) {
			if (ad.getHeadline() == null) {
				adHeadline.setVisibility(View.INVISIBLE);
			} else {
				adHeadline.setText(ad.getHeadline());
				adHeadline.setVisibility(View.VISIBLE);
			}
		}

		if (adBody != null) {
			if (ad.getBody() == null) {
				adBody.setVisibility(View.INVISIBLE);
			} else {
				adBody.setText(ad.getBody());
				adBody.setVisibility(View.VISIBLE);
			}
		}

		if (adAction != null) {
			if (ad.getCallToAction() == null) {
				adAction.setVisibility(View.INVISIBLE);
			} else {
				adAction.setText(ad.getCallToAction());
				adAction.setVisibility(View.VISIBLE);
			}
		}

		if (adAdvertiser != null) {
			if (ad.getAdvertiser() == null) {
				adAdvertiser.setVisibility(View.INVISIBLE);
			} else {
				adAdvertiser.setText(ad.getAdvertiser());
				adAdvertiser.setVisibility(View.VISIBLE);
			}
		}
		if (adAppIcon != null) {
			if (ad.getIcon() == null) {
				adAppIcon.setVisibility(View.GONE);
			} else {
				adAppIcon.setImageDrawable(ad.getIcon().getDrawable());
				adAppIcon.setVisibility(View.VISIBLE);
			}
		}

		nativeAdView.setNativeAd(ad);
		return nativeAdView;
	}

	public int getInflateLayoutId() {
		return mInflateLayoutId;
	}

	/**
	 * True only with an agent, at least one child view, and a state of loaded, used, opened or
	 * closed. For example, if setAd returned early because the layout id is 0, there is no child,
	 * so this returns false.
	 */
	public boolean isAdsShown() {
		boolean isShown = false;
		if (mNativeAdAgent != null && getChildCount() != 0) {
			int state = mNativeAdAgent.getState();
			if (state == AdAgent.STATE_LOADED || state == AdAgent.STATE_USED || state == AdAgent.STATE_OPENED || state == AdAgent.STATE_CLOSED) {
				isShown = true;
			}
		}
		return isShown;
	}

	public void loadNextAd() {
		// The result arrives through onAdmobAdReady, because this container is passed as the
		// callback.
		AdManager.getInstance().getAdLoader().fetchAd(mGroupName, false, mShowEvenIfHideAds, this);
	}

	@Override
	public void onAdmobAdReady(AdAgent adAgent) {
		// A null result, or a type other than 4, 8 or 10, leaves the current agent in place.
		if (adAgent == null) {
			if (DebugFlags.DEBUG) {
				Log.e("NativeAdsContainer", mGroupName + "没有找到Native类型广告!");
			}
			return;
		} else if (adAgent.getType() != 4 && adAgent.getType() != 8 && adAgent.getType() != 10) {
			if (DebugFlags.DEBUG) {
				Log.e("NativeAdsContainer", adAgent.toString() + " 不是Native类型广告!");
			}
			return;
		}

		// The old agent is released before the new one claims this container.
		if (mNativeAdAgent != null) {
			mNativeAdAgent.release();
		}

		mNativeAdAgent = (NativeAdAgent) adAgent;
		mNativeAdAgent.setContainer(this);

		if (mOnAdListener != null) {
			mNativeAdAgent.addListener(mOnAdListener);
		}

		mNativeAdAgent.tryShow();

		if (DebugFlags.DEBUG) {
			Log.v("NativeAdsContainer", adAgent.toString() + " show!");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Edit mode skips registration and loading, so layout previews render without the ad
		// system.
		if (!isInEditMode()) {
			AttachedViewRegistry.attach(this);
			if (mAutoControl) {
				show();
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
	 * The view-changed listener hears null only when an agent existed. The pool callback is always
	 * removed, so a fetch still pending cannot deliver to a detached view. The agent field keeps
	 * its reference after release.
	 */
	public void release() {
		if (mNativeAdAgent != null) {
			mNativeAdAgent.release();
			if (mOnNativeViewChangedListener != null) {
				mOnNativeViewChangedListener.onViewChanged(null);
			}
		}

		AdManager.getInstance().getAdLoader().removeCallback(mGroupName, this);
	}

	public void setAd(NativeAd ad) {
		if (mInflateLayoutId == 0) {
			return;
		}

		if (DebugFlags.DEBUG) {
			Log.v("NativeAdsContainer", ad.toString() + " setAd");
		}

		// The previous ad view is discarded before the new one is added, so at most one
		// NativeAdView is a child.
		removeAllViews();

		NativeAdView nativeAdView = new NativeAdView(getContext());
		addView(nativeAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Inflated with a null parent, so the layout root's own params are dropped and replaced by
		// full width and wrapped height.
		View view = LayoutInflater.from(getContext()).inflate(mInflateLayoutId, null);
		nativeAdView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		bindNativeAdView(nativeAdView, ad);

		if (mOnNativeViewChangedListener != null) {
			mOnNativeViewChangedListener.onViewChanged(nativeAdView);
		}
	}

	public void setAutoControl(boolean autoControl) {
		mAutoControl = autoControl;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public void setInflateLayoutId(int inflateLayoutId) {
		mInflateLayoutId = inflateLayoutId;
	}

	/**
	 * Also added to the current agent at once; an earlier listener is not removed from that agent.
	 */
	public void setOnAdListener(AdStateListener onAdListener) {
		mOnAdListener = onAdListener;
		if (mNativeAdAgent != null) {
			mNativeAdAgent.addListener(onAdListener);
		}
	}

	public void setOnNativeViewChangedListener(OnNativeViewChangedListener onNativeViewChangedListener) {
		this.mOnNativeViewChangedListener = onNativeViewChangedListener;
	}

	public void setOnViewSizeChangeListener(OnViewSizeChangeListener onViewSizeChangeListener) {
		this.mOnViewSizeChangeListener = onViewSizeChangeListener;
	}

	/**
	 * Same as loadNextAd.
	 */
	public void show() {
		loadNextAd();
	}

	public interface OnNativeViewChangedListener {
		void onViewChanged(NativeAdView newView);
	}
}
