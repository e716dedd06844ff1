/*
 * Builds an exit-dialog view for one gift: an icon, title, subtitle and install control, each of
 * which reports the gift to the app wall when clicked. A large poster above them is filled only in
 * light theme, for hot gifts whose link yields a bitmap. The poster is checked again on every
 * getContentView call, after the base class has created the view.
 */
package com.tormero.adv.dialog.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.adv.AdResources.LayoutResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.view.SquareImageView;

public class ExitGiftLayout extends ExitDialogLayout implements View.OnClickListener {
    private final GiftEntity mGiftEntity;
    private SquareImageView mPosterView;

    public ExitGiftLayout(Context context, GiftEntity giftEntity) {
        super(context);
        mGiftEntity = giftEntity;
    }

    /**
     * Returns true only when the theme is light, the link is non-null, the gift is hot and a
     * bitmap with a positive width loads. Only then does the poster get the image, the RATIO shape
     * and the click listener.
     */
    private boolean fillPosterView(SquareImageView posterView, boolean isDarkTheme) {
        if (!isDarkTheme && mGiftEntity.getLink() != null && mGiftEntity.isHot()) {
            String url = mGiftEntity.getLink();
            Bitmap bitmap = ImageLoader.loadBitmap(url);
            if (bitmap != null && bitmap.getWidth() > 0) {
                posterView.setImageBitmap(bitmap);
                posterView.setRatio(AdmobNativeLayout.RATIO);
                posterView.setOnClickListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public View getContentView(boolean isDarkTheme) {
        // This must run before fillPosterView, because mPosterView is assigned inside onCreateView
        // on the first call.
        View ret = super.getContentView(isDarkTheme);

        // The poster is shown or hidden on every call, so a later light theme can show it again.
        if (!fillPosterView(mPosterView, isDarkTheme)) {
            mPosterView.setVisibility(View.GONE);
        } else {
            mPosterView.setVisibility(View.VISIBLE);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().onGiftClicked(mGiftEntity);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, boolean isDarkTheme) {
        View view = inflater.inflate(LayoutResourceIds.exit_gift, null);

        mPosterView = (SquareImageView) view.findViewById(ViewResourceIds.gift_poster);
        ImageView iconImageView = (ImageView) view.findViewById(ViewResourceIds.gift_icon);
        TextView titleView = (TextView) view.findViewById(ViewResourceIds.gift_title);
        TextView descTextView = (TextView) view.findViewById(ViewResourceIds.gift_description);

        ImageLoader.loadInto(iconImageView, mGiftEntity.getBannerUrl());
        titleView.setText(mGiftEntity.getTitle());
        descTextView.setText(mGiftEntity.getSubtitle());

        // The icon, title, subtitle, install view and gift_button view all share this onClick, so
        // each one reports the same gift.
        iconImageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        descTextView.setOnClickListener(this);

        View installButton = view.findViewById(ViewResourceIds.gift_install);
        installButton.setOnClickListener(this);

        View btnCancel = view.findViewById(ViewResourceIds.gift_button);
        btnCancel.setOnClickListener(this);

        return view;
    }

}
