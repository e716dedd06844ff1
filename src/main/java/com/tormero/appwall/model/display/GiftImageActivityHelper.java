/*
 * Fills the poster variant of the gift activity with the bitmap that create already loaded, plus
 * the entity's banner, title and subtitle. In portrait, bindView first hands the poster and
 * description to adapterPosterImage. That method sets the poster weight, the margins and the text
 * size from the screen's long-to-short side ratio. bindView then resets the description's
 * line-spacing multiplier by smallest screen width. The poster itself is clickable like the other
 * views.
 */
package com.tormero.appwall.model.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.adv.AdResources.LayoutResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.util.GiftTextUtils;
import com.tormero.appwall.view.GiftPosterView;

public class GiftImageActivityHelper extends BaseGiftActivityHelper {

    private Bitmap mPosterBitmap;

    public GiftImageActivityHelper(Activity activity, GiftEntity entity, boolean landscape, Bitmap bitmap) {
        super(activity, entity, landscape);
        mPosterBitmap = bitmap;
    }

    // Tunes the poster's weight and margins and the text spacing to the screen's aspect ratio
    private void adapterPosterImage(View poster, TextView buttonText) {
        // Landscape keeps the layout's own values.
        if (mLandscape)
            return;

        // The cast requires the poster to sit in a LinearLayout. When it has no params yet, new
        // ones with zero height are made so that the weight decides the height.
        LinearLayout.LayoutParams posterParams = (LinearLayout.LayoutParams) poster.getLayoutParams();
        if (posterParams == null) {
            posterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        int shortSide, longSide;

        shortSide = ScreenUtils.getShortSide(mActivity);
        longSide = ScreenUtils.getLongSide(mActivity);

        // A non-positive side would make the ratio meaningless or divide by zero, so nothing is
        // changed.
        if (shortSide <= 0 || longSide <= 0) {
            return;
        }

        float ratio = (float) longSide / shortSide;

        float lineSpaceMultiplier = 1.2f;
        float textSize = 14f;
        // Example: 1080x1800 gives 1.667 and the first branch, 1080x1920 gives 1.778 and the
        // second, and 1080x2340 gives about 2.17 and the last. Taller screens get a smaller poster
        // weight.
        if (ratio < 1.67f) {
            posterParams.weight = 100;
            posterParams.topMargin = DensityUtils.dpToPx(mActivity, 8);
            lineSpaceMultiplier = 1.1f;
            textSize = 13f;
        } else if (ratio < 1.78f) {
            posterParams.weight = 100;
            posterParams.topMargin = DensityUtils.dpToPx(mActivity, 12);
        } else if (ratio < 2) {
            posterParams.weight = 30;
            posterParams.topMargin = DensityUtils.dpToPx(mActivity, 16);
            lineSpaceMultiplier = 1.3f;
        } else {
            posterParams.weight = 20;
            posterParams.topMargin = DensityUtils.dpToPx(mActivity, 4);
            lineSpaceMultiplier = 1.4f;
            textSize = 15f;
        }

        // Keeps the current extra spacing and changes only the multiplier.
        buttonText.setLineSpacing(buttonText.getLineSpacingExtra(), lineSpaceMultiplier);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // getTextSize returns pixels. A 36px top margin with 42px text gives a bottom margin of
        // -6px, pulling the next view up into the poster's space.
        posterParams.bottomMargin = (int) (posterParams.topMargin - buttonText.getTextSize());
        poster.setLayoutParams(posterParams);
    }

    @Override
    public void bindView() {
        ImageView bgIconImage = (ImageView) mActivity.findViewById(ViewResourceIds.giftIcon);
        GiftPosterView posterImage = (GiftPosterView) mActivity.findViewById(ViewResourceIds.giftPoster);
        posterImage.setImageBitmap(mPosterBitmap);
        TextView titleText = (TextView) mActivity.findViewById(ViewResourceIds.giftTitle);
        TextView buttonText = (TextView) mActivity.findViewById(ViewResourceIds.giftDescription);

        titleText.setText(mGiftEntity.getTitle());
        buttonText.setText(GiftTextUtils.formatSubtitle(mActivity, mGiftEntity.getSubtitle()));

        // The text size set there stays, while its line-spacing multiplier is overwritten by the
        // branch just below.
        adapterPosterImage(posterImage, buttonText);

        // Portrait on a device whose smallest width is at least 360dp uses 1.4; landscape or
        // narrower devices use 1.0.
        if (ScreenUtils.getSmallestScreenWidthDp(mActivity) >= 360 && !mLandscape) {
            buttonText.setLineSpacing(buttonText.getLineSpacingExtra(), 1.4f);
        } else {
            buttonText.setLineSpacing(buttonText.getLineSpacingExtra(), 1f);
        }

        com.tormero.appwall.image.ImageLoader.loadImage(bgIconImage, mGiftEntity.getBannerUrl());

        bgIconImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        buttonText.setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.closeButton).setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.giftAction).setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.giftContent).setOnClickListener(this);
        mActivity.findViewById(ViewResourceIds.giftPoster).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return mLandscape ? LayoutResourceIds.activityGiftImageLand : LayoutResourceIds.activityGiftImage;
    }
}
