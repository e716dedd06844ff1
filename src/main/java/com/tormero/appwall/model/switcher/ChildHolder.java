package com.tormero.appwall.model.switcher;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.display.GiftActivity;
import com.tormero.appwall.image.ImageLoader;

/**
 * One page of a gift carousel: an image view added to the flipper that shows a gift icon, or the
 * default drawable while there is no gift.
 */
public class ChildHolder {
    protected final AnimParams params;
    protected final ImageView imageView;
    private final int childId;
    private GiftEntity entity;

    public ChildHolder(ViewGroup flipper, AnimParams params) {
        this(flipper, params, new ImageView(flipper.getContext()));
        flipper.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected ChildHolder(ViewGroup parent, AnimParams params, ImageView imageView) {
        this.params = params;
        this.imageView = imageView;
        this.childId = parent.getChildCount();
        reset();
    }

    public int getChildId() {
        return childId;
    }

    public GiftEntity getEntity() {
        return entity;
    }

    public void setEntity(GiftEntity entity) {
        this.entity = entity;
        reset();
    }

    /**
     * Shows the entity again, or the defaults when there is none.
     */
    public void reset() {
        if (imageView == null) {
            return;
        }
        if (entity != null) {
            ImageLoader.loadImage(imageView, entity.getBannerUrl());
            imageView.setContentDescription(entity.getTitle());
        } else {
            imageView.setImageDrawable(params.getDefaultDrawable());
            imageView.setContentDescription(params.getDefaultText());
        }
    }

    /**
     * A click: opens the gift, or the gift wall when there is none or the action asks for it.
     */
    public void release(int clickAction) {
        if (entity != null && clickAction == AnimParams.CLICK_OPEN_GIFT) {
            AppWallManager.getInstance().onGiftClicked(entity);
        } else if (imageView != null) {
            GiftActivity.start(imageView.getContext(), "game".equals(params.getGiftAppType()) ? GiftActivity.OPEN_TYPE_GAME : GiftActivity.OPEN_TYPE_APP);
        }
    }

    public void stop() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
    }
}
