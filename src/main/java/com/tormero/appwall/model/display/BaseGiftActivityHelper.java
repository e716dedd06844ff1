/*
 * Builds and drives the content of a full-screen gift activity for one GiftEntity. The static
 * create picks the poster subclass or the plain one. Each subclass supplies its layout through
 * getLayoutId and fills it in bindView. bindView makes this helper the click listener of its
 * views, so their clicks end in onClick here. onClick closes the activity for the close button;
 * for any other view it also reports the click.
 */
package com.tormero.appwall.model.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.model.finder.EntityFinder;

public abstract class BaseGiftActivityHelper implements View.OnClickListener {

    protected Activity mActivity;
    protected GiftEntity mGiftEntity;
    protected boolean mLandscape;

    public BaseGiftActivityHelper(Activity activity, GiftEntity giftEntity,
                                  boolean landscape) {
        mActivity = activity;
        mGiftEntity = giftEntity;
        mLandscape = landscape;
    }

    public static BaseGiftActivityHelper create(Activity activity,
                                                GiftEntity giftEntity, boolean landscape) {
        // The poster variant is taken only for a hot entity whose link yields a bitmap right now.
        // A null link, a non-hot entity or a failed load all give the plain helper.
        if (giftEntity.getLink() != null && giftEntity.isHot()) {
            Bitmap bitmap = ImageLoader.loadBitmap(giftEntity.getLink());
            if (bitmap != null) {
                return new GiftImageActivityHelper(activity, giftEntity, landscape, bitmap);
            }
        }
        return new GiftActivityHelper(activity, giftEntity, landscape);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewResourceIds.closeButton) {
            mActivity.finish();
        } else {
            // Prefer the matching entity held by the gift model, if any
            GiftEntity folderGift = AppWallManager.getInstance().getGiftModel().query(new EntityFinder(mGiftEntity));
            GiftEntity clickGift = folderGift == null ? mGiftEntity : folderGift;
            mActivity.finish();
            AppWallManager.getInstance().onGiftClicked(clickGift);
            WallReporter.logEventWithId(mActivity, 1, 1);
        }
    }

    public abstract int getLayoutId();

    public abstract void bindView();

}
