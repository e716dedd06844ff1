/*
 * Shows a native ad at full size. Each setAd call clears the container, wraps a freshly inflated
 * copy of mInflateLayoutId in a NativeAdView that fills it, binds the ad and reports the new view.
 */
package com.tormero.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lb.library.DebugFlags;

public class FullNativeAdsContainer extends NativeAdsContainer {
    public FullNativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullNativeAdsContainer(Context context) {
        super(context);
    }

    @Override
    public void setAd(NativeAd item) {
        // Without a layout id the ad is ignored and the current children stay.
        if (mInflateLayoutId == 0) {
            return;
        }
        if (DebugFlags.DEBUG) {
            Log.v("FullNativeAdsContainer", item.toString() + " setAd");
        }
        removeAllViews();
        NativeAdView adView = new NativeAdView(getContext());
        addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the MATCH_PARENT params given to addView decide its size.
        View content = inflater.inflate(mInflateLayoutId, null);
        adView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindNativeAdView(adView, item);
        // The listener receives the NativeAdView wrapper, not the inflated content.
        if (mOnNativeViewChangedListener != null) {
            mOnNativeViewChangedListener.onViewChanged(adView);
        }
    }
}
