/*
 * Builds the plain gift dialog content and handles its clicks. Every click first dismisses all
 * open gift dialogs. The close view stops there, while the icon, title, body and button also log
 * the click event and pass the entity to AppWallManager.onGiftClicked. Unlike the activity helper,
 * the entity is reported as given, with no lookup in the gift model.
 */
package com.tormero.appwall.model.display;

import android.content.Context;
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
import com.tormero.adv.AdResources.ValueResourceIds;
import com.tormero.adv.AdResources.ViewResourceIds;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.util.GiftTextUtils;

public class GiftDialogHelper extends BaseGiftDialogHelper implements
        View.OnClickListener {

    public GiftDialogHelper(Context context, GiftEntity entity) {
        super(context, entity);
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
        // Inflated with no parent, so the inflater ignores the root element's layout attributes
        // from the XML.
        View contentView = inflater.inflate(LayoutResourceIds.dialogGift, null);
        ImageView bgIcon = (ImageView) contentView
                .findViewById(ViewResourceIds.dialogIcon);
        ImageLoader.loadImage(bgIcon, mGiftEntity.getBannerUrl());
        TextView titleText = (TextView) contentView
                .findViewById(ViewResourceIds.dialogTitle);
        titleText.setText(mGiftEntity.getTitle());
        TextView bodyText = (TextView) contentView
                .findViewById(ViewResourceIds.dialogDescription);
        // Unlike the activity helpers, the dialog passes an extra value resource to
        // formatSubtitle.
        bodyText.setText(GiftTextUtils.formatSubtitle(mContext,
                mGiftEntity.getSubtitle(), ValueResourceIds.dialogDescriptionValue));

        TextView buttonText = (TextView) contentView
                .findViewById(ViewResourceIds.dialogButton);
        // Builds the button background in code from the gift button colour, a translucent overlay
        // colour and 3dp converted to pixels for the current density, so no drawable resource is
        // needed.
        Drawable background = DrawableFactory.createRippleRoundRectDrawable(
                mContext.getResources().getColor(Colors.giftButton),
                0x33ffffff,
                DensityUtils.dpToPx(mContext, 3));
        ViewBackgroundUtil.setBackground(buttonText, background);
        buttonText.setOnClickListener(this);
        bgIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        bodyText.setOnClickListener(this);
        // The close view gets the same listener, and onClick only dismisses the dialogs for it.
        contentView.findViewById(ViewResourceIds.dialogClose)
                .setOnClickListener(this);
        return contentView;
    }
}
