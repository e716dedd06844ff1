/*
 * Builds an exit-dialog view that pairs one gift entry with an optional native ad. The base class
 * inflates the view through onCreateView on the first getContentView call. onCreateView fills the
 * gift row from the GiftEntity, sends its clicks to the app wall, and appends a native ad
 * container from AdManager when one is available. Later calls reuse that view and only repaint the
 * backgrounds of the gift row and the ad poster for the requested theme.
 */
package com.tormero.adv.dialog.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.AdManager;
import com.tormero.adv.AdResources;
import com.tormero.adv.AdResources.LayoutResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.adv.NativeAdsContainer;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;

public class ExitAdmobWithGiftLayout extends ExitDialogLayout implements View.OnClickListener {
    /**
     * Supplies the icon, title and subtitle, and is the entity reported on every gift click.
     */
    private final GiftEntity mGiftEntity;
    /**
     * Poster inside the ad container; it stays null when no container was created, so theme
     * updates skip it.
     */
    private AdmobNativeLayout mPosterView;
    private ViewGroup mGiftContainerView;
    private String mNativeGroupName;

    public ExitAdmobWithGiftLayout(Context context, String nativeGroupName, GiftEntity giftEntity) {
        super(context);
        mNativeGroupName = nativeGroupName;
        mGiftEntity = giftEntity;
    }

    @Override
    public View getContentView(boolean isDarkTheme) {
        // On the first call this runs onCreateView, which assigns both views checked below.
        View ret = super.getContentView(isDarkTheme);

        if (mPosterView != null) {
            ViewBackgroundUtil.updateBackground(mPosterView, isDarkTheme);
        }

        if (mGiftContainerView != null) {
            ViewBackgroundUtil.updateBackground(mGiftContainerView, isDarkTheme);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().onGiftClicked(mGiftEntity);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, boolean isDarkTheme) {
        View view = inflater.inflate(LayoutResourceIds.exit_admob_with_gift, null);

        // gift
        mGiftContainerView = (ViewGroup) view.findViewById(ViewResourceIds.gift_container);
        // The whole gift row is one click target that reports mGiftEntity.
        mGiftContainerView.setOnClickListener(this);
        ImageView iconImageView = (ImageView) mGiftContainerView.findViewById(ViewResourceIds.gift_icon);
        TextView titleView = (TextView) mGiftContainerView.findViewById(ViewResourceIds.gift_title);
        TextView descTextView = (TextView) mGiftContainerView.findViewById(ViewResourceIds.gift_description);

        ImageLoader.loadInto(iconImageView, mGiftEntity.getBannerUrl());
        titleView.setText(mGiftEntity.getTitle());
        descTextView.setText(mGiftEntity.getSubtitle());

        // A null container leaves the wrapper empty and mPosterView null, while the gift row still
        // shows.
        NativeAdsContainer adsContainer = AdManager.getInstance().createNativeAdsContainer(mNativeGroupName, AdResources.LayoutResourceIds.admob_native);
        if (adsContainer != null) {
            mPosterView = (AdmobNativeLayout) adsContainer.findViewById(AdResources.ViewResourceIds.native_poster);
            adsContainer.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {
                @Override
                public void onViewChanged(NativeAdView nativeAdView) {
                }
            });

            LinearLayout adsWrapper = (LinearLayout) view.findViewById(ViewResourceIds.native_ads_wrapper);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // The ad fills the wrapper's width and takes its own content height.
            adsWrapper.addView(adsContainer, params);
        }

        return view;
    }

}
