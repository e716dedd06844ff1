/*
 * Builds the poster variant of the gift dialog. It creates a plain GiftDialogHelper for the same
 * entity up front and hands landscape requests to it. Portrait content is inflated here once and
 * cached by the base class. Clicks behave as in the plain dialog: every one dismisses all gift
 * dialogs, and any view but close also logs the event and reports the entity.
 */
package com.tormero.appwall.model.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.AdResources.Colors;
import com.tormero.adv.AdResources.LayoutResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.view.SquareImageView;

public class GiftImageDialogHelper extends BaseGiftDialogHelper implements View.OnClickListener {

    private Bitmap mBitmap;

    /**
     * Used only for landscape; it caches its own content view and handles the clicks on it.
     */
    private GiftDialogHelper mGiftDialogHelper;

    public GiftImageDialogHelper(Context context, GiftEntity entity, Bitmap bitmap) {
        super(context, entity);
        mBitmap = bitmap;
        mGiftDialogHelper = new GiftDialogHelper(context, entity);
    }

    @Override
    public View getContentView(boolean landscape) {
        // Landscape falls back to the plain dialog without the poster
        if (landscape) {
            // The plain helper keeps its own cache, so landscape and portrait each get a separate
            // view from one instance.
            return mGiftDialogHelper.getContentView(true);
        }
        return super.getContentView(landscape);
    }

    @Override
    public void onClick(View v) {
        GiftDisplayDialog.dismissAll();
        final int id = v.getId();
        if (id == ViewResourceIds.dialogClose) {
        } else {
            WallReporter.logEventWithId(v.getContext(), 0, 1);
            AppWallManager.getInstance().onGiftClicked(mGiftEntity);
        }
    }

    @Override
    protected View onCreateView(boolean landscape) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(LayoutResourceIds.dialogGiftImage, null);
        ImageView bgIcon = (ImageView) contentView.findViewById(ViewResourceIds.dialogIcon);
        ImageLoader.loadImage(bgIcon, mGiftEntity.getBannerUrl());
        TextView titleText = (TextView) contentView.findViewById(ViewResourceIds.dialogTitle);
        titleText.setText(mGiftEntity.getTitle());
        TextView buttonText = (TextView) contentView.findViewById(ViewResourceIds.dialogButton);
        // Unlike the plain dialog, no description text is set in this layout.
        Drawable background = DrawableFactory.createRippleRoundRectDrawable(
                mContext.getResources().getColor(Colors.giftButton),
                0x33ffffff,
                DensityUtils.dpToPx(mContext, 3));
        ViewBackgroundUtil.setBackground(buttonText, background);
        SquareImageView posterImage = (SquareImageView) contentView.findViewById(ViewResourceIds.dialogPoster);
        posterImage.setImageBitmap(mBitmap);
        // The poster is sized by the bitmap's height over its width; a 600x400 bitmap gives 0.667.
        // The width check avoids dividing by zero, and a null bitmap leaves the view's own ratio.
        if (mBitmap != null && mBitmap.getWidth() > 0) {
            posterImage.setRatio((float) mBitmap.getHeight() / mBitmap.getWidth());
        }
        buttonText.setOnClickListener(this);
        posterImage.setOnClickListener(this);
        bgIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        contentView.findViewById(ViewResourceIds.dialogClose).setOnClickListener(this);
        // The giftAction view must exist in the dialog layout, since a null from findViewById here
        // would throw.
        contentView.findViewById(ViewResourceIds.giftAction).setOnClickListener(this);
        return contentView;
    }
}
