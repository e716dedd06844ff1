/*
 * Fills the plain gift activity layout, portrait or landscape by mLandscape, with the entity's
 * banner, title and formatted subtitle, and routes clicks on its views to the inherited onClick.
 */
package com.tormero.appwall.model.display;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.adv.AdResources.LayoutResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.util.GiftTextUtils;

public class GiftActivityHelper extends BaseGiftActivityHelper {

    public GiftActivityHelper(Activity activity, GiftEntity entity, boolean landscape) {
        super(activity, entity, landscape);
    }

    @Override
    public void bindView() {
        // Views are looked up on the activity itself, so the layout from getLayoutId must already
        // be its content view. Otherwise findViewById returns null and the setText calls below
        // throw.
        ImageView bgIconImage = (ImageView) mActivity.findViewById(ViewResourceIds.giftIcon);
        TextView titleText = (TextView) mActivity.findViewById(ViewResourceIds.giftTitle);
        TextView buttonText = (TextView) mActivity.findViewById(ViewResourceIds.giftDescription);

        titleText.setText(mGiftEntity.getTitle());
        buttonText.setText(GiftTextUtils.formatSubtitle(mActivity, mGiftEntity.getSubtitle()));

        com.tormero.appwall.image.ImageLoader.loadImage(bgIconImage, mGiftEntity.getBannerUrl());

        bgIconImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        buttonText.setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.giftAction).setOnClickListener(this);
        // The close button shares this listener; the base onClick tells it apart by its id.
        mActivity.findViewById(ViewResourceIds.closeButton).setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.giftContent).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return mLandscape ? LayoutResourceIds.activityGiftLand : LayoutResourceIds.activityGift;
    }
}
