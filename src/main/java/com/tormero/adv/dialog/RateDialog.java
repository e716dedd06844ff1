/*
 * Shows a bottom-anchored star-rating dialog with an emoji preview, "rate" and "later" buttons and
 * an optional gift banner, and keeps the dialog made by showRateDialog in a static field. The
 * constructor picks the gift and the starting orientation, then resetContentView inflates the
 * layout, wires the listeners and recolors views by their ids; show() then styles the window. A
 * star pick in onRate updates the emoji and either enables the rate button or, at index 3 or
 * higher, records a high rating and closes. Each button, the back key and a high rating call
 * dismissAll and then notifyRateComplete. onShow and onDismiss bracket the dialog's lifetime with
 * AdConfig.enterScope and exitScope.
 */
package com.tormero.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.DebugFlags;
import com.lb.library.ContextUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.MainThreadRunner;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.lb.library.progress.InterpolationUtils;
import com.tormero.adv.AdManager;
import com.tormero.adv.AdResources;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.adv.request.AdConfig;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.model.finder.selector.RateSelector;
import com.tormero.appwall.util.AppWallDebug;

import java.util.LinkedList;

public class RateDialog extends Dialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener, RateStarGroup.RateListener, OnConfigurationChangeListener {
    private static final String TAG = "RateDialog";
    /**
     * Set by showRateDialog and used by dismissAll and dismissDialogInActivity; onDismiss clears
     * it only when it still points at this instance, so a newer dialog stays referenced.
     */
    private static RateDialog mRateDialog;
    private final RateCompleteListener mOnRateCompleteListener;
    private final Activity mActivity;
    private ImageView mEmojiView;
    private ScaleAnimation mScaleAnimation;
    private boolean mLandscape;
    private boolean mBlackTheme;
    private RateStarGroup mRateStarGroup;
    private TextView mRateButton;
    private final boolean mShowGift;
    /**
     * Chosen once at construction and reused on every layout rebuild; non-null only when
     * canShowGift is true, the app-wall config shows banners, and the RateSelector query returns a
     * gift.
     */
    private final GiftEntity mGiftEntity;
    /**
     * Its inverse is passed to AdConfig.setNativeEnabled whenever a low rating is recorded.
     */
    private boolean mCanShowExitDialogAfterRate;

    public interface RateCompleteListener {
        void onRateCompleted(boolean rateSuccess, boolean exitDirectly);
    }

    /**
     * Indexed by star index 0..4; onRate reduces the index modulo the length and falls back to the
     * five-star emoji for a negative index.
     */
    private final int[] mEmojiRes = new int[]{
            AdResources.ColorResourceIds.emojiOneStar, AdResources.ColorResourceIds.emojiTwoStars, AdResources.ColorResourceIds.emojiThreeStars, AdResources.ColorResourceIds.emojiFourStars, AdResources.ColorResourceIds.emojiFiveStars
    };

    /**
     * mGiftEntity, mLandscape and mActivity must be assigned before resetContentView runs, because
     * it reads all three.
     */
    public RateDialog(Activity activity, RateCompleteListener rateCompleteListener, boolean blackTheme, boolean canShowGift, boolean canShowExitDialogAfterRate) {
        super(activity, AdResources.StyleResourceIds.dialogTheme);
        mOnRateCompleteListener = rateCompleteListener;
        mActivity = activity;
        mBlackTheme = blackTheme;

        boolean showGift = canShowGift && AppWallManager.getInstance().getConfig().isShowBanner();
        mShowGift = showGift;
        mCanShowExitDialogAfterRate = canShowExitDialogAfterRate;
        mGiftEntity = showGift ? AppWallManager.getInstance().getGiftModel().query(new RateSelector(true)) : null;
        // Starting orientation; later compared against the current one so the layout is rebuilt
        // only on a real change.
        mLandscape = ScreenUtils.isLandscape(activity.getResources().getConfiguration());
        resetContentView(blackTheme);
        setOnDismissListener(this);
        setOnShowListener(this);
    }


    /**
     * Visits the root and every descendant breadth-first; only views with a nonzero id are styled,
     * since the id is what applyColorByTag matches on.
     */
    private void applyColor(final ViewGroup viewGroup, final boolean blackTheme) {
        // breadth-first walk over the view tree
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(viewGroup);
        while (!queue.isEmpty()) {
            ViewGroup currentGroup = queue.remove(0);
            if (currentGroup.getId() != 0) {
                applyColorByTag(currentGroup, currentGroup.getId(), blackTheme);
            }
            int count = currentGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = currentGroup.getChildAt(i);
                if (childView.getId() != 0) {
                    applyColorByTag(childView, childView.getId(), blackTheme);
                }
                if (childView instanceof ViewGroup) {
                    queue.add((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * Maps a view id to its styling; ids with no branch are left untouched, and the casts assume
     * the matched ids belong to TextViews.
     */
    private void applyColorByTag(View view, int tag, boolean blackTheme) {
        if (tag == AdResources.ViewResourceIds.rateHeader) {
            GradientDrawable drawable = new GradientDrawable();
            // Alpha 0x1a gives a faint white tint on the dark theme and a faint black tint on the
            // light one.
            drawable.setColor(blackTheme ? 0x1affffff : 0x1a000000);

            int radius = DensityUtils.dpToPx(view.getContext(), 10);
            // Corner radii come as four x/y pairs starting at top-left and going clockwise;
            // landscape rounds only the top-left corner (indices 0 and 1), portrait only the
            // top-right (2 and 3); the rest stay 0.
            float[] radii = new float[8];
            if (mLandscape) {
                radii[1] = radii[0] = radius;
            } else {
                radii[3] = radii[2] = radius;
            }
            drawable.setCornerRadii(radii);
            ViewBackgroundUtil.setBackground(view, drawable);
            ((TextView) view).setTextColor(blackTheme ? 0x66ffffff : 0xffffffff);

        } else if (tag == AdResources.ViewResourceIds.rateMessage) {
            ((TextView) view).setTextColor(
                    ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.primaryTextDark : AdResources.Colors.primaryTextLight));

        } else if (tag == AdResources.ViewResourceIds.rateTitle) {
            ((TextView) view).setTextColor(
                    ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.secondaryTextDark : AdResources.Colors.secondaryTextLight));

        } else if (tag == AdResources.ViewResourceIds.rateButton || tag == AdResources.ViewResourceIds.laterButton) {
            // Fill color, ripple color and an 8 dp corner radius; the text gets an
            // enabled/disabled color list, so the rate button, disabled in resetContentView, shows
            // the dimmer color until a star is picked.
            ViewBackgroundUtil.setBackground(view, DrawableFactory.createRippleRoundRectDrawable(
                    blackTheme ? 0x1affffff : 0xffeeeeee,
                    blackTheme ? 0x1affffff : 0x1a000000,
                    DensityUtils.dpToPx(mActivity, 8)));
            ((TextView) view).setTextColor(blackTheme ?
                    StateDrawableUtil.createEnabledDisabledColorStateList(0xffffffff, 0x80ffffff)
                    : StateDrawableUtil.createEnabledDisabledColorStateList(0xff4d4d4d, 0x604d4d4d));
        } else if (tag == AdResources.ViewResourceIds.giftName) {
            ((TextView) view).setTextColor(
                    ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.primaryTextDark : AdResources.Colors.primaryTextLight));
        } else if (tag == AdResources.ViewResourceIds.giftDescription) {
            ((TextView) view).setTextColor(
                    ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.secondaryTextDark : AdResources.Colors.secondaryTextLight));
        } else if (tag == AdResources.ViewResourceIds.giftIconFrame) {
            // A 40 dp radius on the icon frame.
            int radius = DensityUtils.dpToPx(view.getContext(), 40);
            ViewBackgroundUtil.setBackground(view, DrawableFactory.createRippleRoundRectDrawable(
                    ContextUtil.getColorCompat(view.getContext(), blackTheme ? AdResources.Colors.giftFrameDark : AdResources.Colors.giftFrameLight),
                    0x26ffffff, radius));
        }
    }

    /**
     * Binds title, subtitle and banner image, then stores the gift as a tag keyed by the giftIcon
     * id; onClick's final branch reads that same key to find which gift was tapped.
     */
    private void fillGiftToView(GiftEntity gift, View itemView) {
        ImageView icon = (ImageView) itemView.findViewById(AdResources.ViewResourceIds.giftIcon);
        TextView nameView = (TextView) itemView.findViewById(AdResources.ViewResourceIds.giftName);
        TextView descView = (TextView) itemView.findViewById(AdResources.ViewResourceIds.giftDescription);
        ImageLoader.loadImage(icon, gift.getBannerUrl());
        nameView.setText(gift.getTitle());
        descView.setText(gift.getSubtitle());
        // bind gift view
        itemView.setTag(AdResources.ViewResourceIds.giftIcon, gift);
        itemView.setOnClickListener(this);
    }

    /**
     * The listener call is posted 50 ms later on the main thread, so it runs after the dismiss has
     * been issued; a null listener is tolerated.
     */
    private void notifyRateComplete(final boolean rateSuccess, final boolean exit) {
        MainThreadRunner.getInstance().postDelayed(() -> {
            if (mOnRateCompleteListener != null) {
                mOnRateCompleteListener.onRateCompleted(rateSuccess, exit);
            }
        }, 50);
    }

    /**
     * Runs from the constructor and on each orientation change; the content view is replaced and
     * every view is looked up again, so the star selection is lost and the rate button starts
     * disabled again.
     */
    private void resetContentView(boolean blackTheme) {
        setContentView(mLandscape ? AdResources.LayoutResourceIds.rateDialogLandscape : AdResources.LayoutResourceIds.rateDialog);
        mEmojiView = (ImageView) findViewById(AdResources.ViewResourceIds.emojiView);
        mRateStarGroup = new RateStarGroup((ViewGroup) findViewById(AdResources.ViewResourceIds.starGroup));
        mRateStarGroup.setOnRateListener(this);

        mRateButton = (TextView) findViewById(AdResources.ViewResourceIds.rateButton);
        mRateButton.setEnabled(false);
        TextView rateLaterButton = (TextView) findViewById(AdResources.ViewResourceIds.laterButton);
        mRateButton.setOnClickListener(this);
        rateLaterButton.setOnClickListener(this);

        ConfigurationLinearLayout contentView = (ConfigurationLinearLayout) findViewById(AdResources.ViewResourceIds.contentLayout);
        contentView.setOnConfigurationChangeListener(this);
        // If the current configuration's orientation differs from mLandscape, this flips the flag
        // and calls resetContentView once more; on that nested call the flags match, so the
        // recursion stops after one level.
        onViewConfigurationChanged(mActivity.getResources().getConfiguration());

        if (mGiftEntity != null) {
            ViewStub giftViewStub = (ViewStub) findViewById(AdResources.ViewResourceIds.giftStub);
            // A ViewStub loses its parent once inflated; the fresh layout from setContentView
            // brings a new stub, so the gift is inflated again on each rebuild.
            if (giftViewStub != null && giftViewStub.getParent() != null) {
                View giftView = giftViewStub.inflate();
                if (giftView != null) {
                    fillGiftToView(mGiftEntity, giftView);
                }
            }
        }

        // Colors are applied after the gift view is inflated so that its name, description and
        // icon frame are styled too.
        applyColor(contentView, blackTheme);

    }

    /**
     * Back counts as no rating with a direct exit; dismissal goes through dismissAll instead of
     * the superclass.
     */
    @Override
    public void onBackPressed() {
        dismissAll();
        notifyRateComplete(false, true);
    }

    @Override
    public void onClick(View v) {
        // A star index of 0 or more here can only be 0–2, since 3 or higher already closed the
        // dialog, so a low rating is recorded before closing; with no star picked the dialog just
        // closes.
        if (AdResources.ViewResourceIds.laterButton == v.getId()) {
            if (mRateStarGroup.getRateIndex() >= 0) {
                ToastUtils.showShort(getContext(), AdResources.StringResourceIds.rateToast);
                AdPreferences.setHighRated(false);
                AdConfig.cancelReset();
                AdConfig.setNativeEnabled(!mCanShowExitDialogAfterRate);
            }
            dismissAll();
            notifyRateComplete(false, true);
        } else if (AdResources.ViewResourceIds.rateButton == v.getId()) {
            ToastUtils.showShort(getContext(), AdResources.StringResourceIds.rateToast);
            AdPreferences.setHighRated(false);
            AdConfig.cancelReset();
            AdConfig.setNativeEnabled(!mCanShowExitDialogAfterRate);
            dismissAll();
            notifyRateComplete(true, false);

        } else {
            // Any other clickable view is the gift item whose tag was set in fillGiftToView.
            Object data = v.getTag(AdResources.ViewResourceIds.giftIcon);
            if (data instanceof GiftEntity) {
                AppWallManager.getInstance().onGiftClicked((GiftEntity) data);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with AdConfig.enterScope in onShow.
        AdConfig.exitScope();
        if (mRateDialog == this) {
            mRateDialog = null;
        }
    }


    /**
     * The finally block clears the static field even when dismiss throws; the error is logged and
     * not rethrown.
     */
    public static void dismissAll() {
        try {
            if (mRateDialog != null) {
                mRateDialog.dismiss();
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            mRateDialog = null;
        }
    }

    /**
     * Closes the tracked dialog only if it was created for the given activity, and does not notify
     * the listener.
     */
    public static void dismissDialogInActivity(Activity activity) {
        try {
            if (mRateDialog != null && mRateDialog.mActivity == activity) {
                mRateDialog.dismiss();
                mRateDialog = null;
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        }
    }

    @Override
    public void onRate(int index) {
        if (AppWallDebug.isDebug()) {
            Log.i(TAG, "onRate index:" + index);
        }

        // With a negative index the five-star emoji is used; index 2, for example, picks the
        // three-star emoji.
        int emojiIndex = mEmojiRes[4];
        if (index >= 0) {
            emojiIndex = mEmojiRes[index % mEmojiRes.length];
        }
        mEmojiView.setImageResource(emojiIndex);
        mEmojiView.startAnimation(createEmojiAnimation());

        mRateButton.setEnabled(true);
        // Index 3 or 4 (four or five stars) counts as a high rating: the preferences are updated,
        // native ads are turned off, and the dialog closes right away reporting success without
        // exit.
        if (index >= 3) {
            Context context = getContext();
            AdPreferences.setHighRated(true);
            AdConfig.scheduleReset();
            AdConfig.setNativeEnabled(false);
            // The return value is not used here.
            AdManager.getInstance().isNetworkConnected(context);
            dismissAll();
            notifyRateComplete(true, false);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AdConfig.enterScope();
    }

    /**
     * Invoked by the content layout on configuration changes and directly from resetContentView.
     */
    @Override
    public void onViewConfigurationChanged(Configuration newConfig) {

        final boolean landscape = ScreenUtils.isLandscape(newConfig);
        if (DebugFlags.DEBUG) {
            Log.e(TAG, "onViewConfigurationChanged landscape:" + landscape);
        }

        if (mLandscape != landscape) {
            mLandscape = landscape;
            resetContentView(mBlackTheme);
        }
    }

    /**
     * Needs the window that exists once super.show() has run; it is anchored to the bottom at full
     * width, dimmed to 0.6 and given no window animation, and the final background resource
     * replaces the transparent drawable set first.
     */
    private void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.dimAmount = 0.6f;
        layoutParams.windowAnimations = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(mBlackTheme ? AdResources.ColorResourceIds.dialogBackgroundDark : AdResources.ColorResourceIds.dialogBackgroundLight);
    }

    /**
     * A second route for orientation changes: when focus returns, the activity's current
     * orientation is compared and the layout is rebuilt on a mismatch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (mActivity != null) {
                final boolean landscape = ScreenUtils.isLandscapeContext(mActivity);
                if (DebugFlags.DEBUG) {
                    Log.e(TAG, "onWindowFocusChanged landscape:" + landscape);
                }

                if (mLandscape != landscape) {
                    mLandscape = landscape;
                    resetContentView(mBlackTheme);
                }
            }
        }
    }

    /**
     * Built once and cached; it scales the emoji from 0 to 1 around its center over 300 ms. The
     * interpolator splits the run at the halfway point, using endpoints 1 and 0.5 for the first
     * half and 0.5 and 1 for the second.
     */
    private Animation createEmojiAnimation() {
        if (mScaleAnimation == null) {
            mScaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
            mScaleAnimation.setInterpolator(new Interpolator() {

                @Override
                public float getInterpolation(float input) {
                    if (input < 0.5f) {
                        return InterpolationUtils.lerp(1f, 0.5f, InterpolationUtils.inverseLerp(0f, 0.5f, input));
                    } else {
                        return InterpolationUtils.lerp(0.5f, 1f, InterpolationUtils.inverseLerp(0.5f, 1f, input));
                    }
                }
            });
            mScaleAnimation.setDuration(300);
        }
        return mScaleAnimation;
    }


    public static void showRateDialog(Activity activity, RateCompleteListener rateCompleteListener, boolean blackTheme, boolean from, boolean canShowGift, boolean canShowExitDialogAfterRate) {
        // A null or finishing activity gets no dialog; otherwise the static reference is replaced
        // by the new dialog.
        if (activity != null && !activity.isFinishing()) {
            mRateDialog = new RateDialog(activity, rateCompleteListener, blackTheme, canShowGift, canShowExitDialogAfterRate);
            mRateDialog.show();
        }
    }

    @Override
    public void show() {
        // The window is styled only after the superclass has shown it.
        super.show();
        Window window = getWindow();
        if (window != null) {
            setupWindow(window);
        }
    }
}
