/*
 * Reads a carousel's attributes from the AppWallAnimLayout styleable once, in the constructor, and
 * keeps them together with the in and out animations and the placeholder values. The final fields
 * stay fixed after construction. switchEnabled, the default drawable and the tag, text and gift
 * app type can still be changed through setters.
 */
package com.tormero.appwall.model.switcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormero.beautycam.R;

/**
 * XML settings of a gift carousel, plus the defaults shown while it has no gift.
 */
public class AnimParams {
    /**
     * Click action 0 opens the shown gift; 1 always opens the gift wall.
     */
    public static final int CLICK_OPEN_GIFT = 0;
    public static final int CLICK_OPEN_WALL = 1;

    private final Animation inAnimation;
    private final Animation outAnimation;
    private final int carouselType;
    private final String carouselFilter;
    /**
     * switchEnabled is the only value read from XML that a setter can change later.
     */
    private boolean switchEnabled;
    private final boolean hideWhenEmpty;
    private final int clickAction;
    private Drawable defaultDrawable;
    private String defaultTag;
    private String defaultText;
    private String giftAppType;

    public AnimParams(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled after its last read, so every attribute is read before
        // a.recycle(). The animations are loaded afterwards from the saved resource ids.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppWallAnimLayout);
        // Missing attributes fall back to these defaults: type 0, a null filter, switching on, not
        // hidden when empty, and a click that opens the gift.
        carouselType = a.getInt(R.styleable.AppWallAnimLayout_carouselType, 0);
        carouselFilter = a.getString(R.styleable.AppWallAnimLayout_carouselFilter);
        switchEnabled = a.getBoolean(R.styleable.AppWallAnimLayout_switchEnabled, true);
        hideWhenEmpty = a.getBoolean(R.styleable.AppWallAnimLayout_hideWhenEmpty, false);
        clickAction = a.getInt(R.styleable.AppWallAnimLayout_giftClickAction, CLICK_OPEN_GIFT);
        // Without custom animations, the platform fade_in and fade_out are used.
        int in = a.getResourceId(R.styleable.AppWallAnimLayout_giftInAnimation, android.R.anim.fade_in);
        int out = a.getResourceId(R.styleable.AppWallAnimLayout_giftOutAnimation, android.R.anim.fade_out);
        a.recycle();
        inAnimation = AnimationUtils.loadAnimation(context, in);
        outAnimation = AnimationUtils.loadAnimation(context, out);
        // Only the drawable gets a value here; defaultTag, defaultText and giftAppType stay null
        // until their setters run.
        defaultDrawable = context.getResources().getDrawable(R.drawable.ads_gift_placeholder);
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    public Animation getOutAnimation() {
        return outAnimation;
    }

    public int getCarouselType() {
        return carouselType;
    }

    public String getCarouselFilter() {
        return carouselFilter;
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public void setSwitchEnabled(boolean switchEnabled) {
        this.switchEnabled = switchEnabled;
    }

    public boolean isHideWhenEmpty() {
        return hideWhenEmpty;
    }

    public int getClickAction() {
        return clickAction;
    }

    public Drawable getDefaultDrawable() {
        return defaultDrawable;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public void setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getGiftAppType() {
        return giftAppType;
    }

    public void setGiftAppType(String giftAppType) {
        this.giftAppType = giftAppType;
    }
}
