/*
 * Provides the base for panels that slide up from the bottom of a FrameLayout. attachToWindow
 * builds the subclass's root view through createRootView only once, then reuses it. On that first
 * build it pads the view for the navigation bar, applies any theme already set, and can block
 * touches. Each time the view has no parent, it is added with a slide-in and the take button is
 * moved to getTakeButtonLocation. detachFromWindow slides the view out and removes it when the
 * animation ends. setTheme reapplies styling through StyleFactory, with this overlay passed as the
 * TagExplainer.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimationListener;
import com.lb.library.StringUtils;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.FUEditActivity;
import com.tormero.camera.activity.FUSaveActivity;
import com.tormero.camera.activity.base.App;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.style.TagExplainer;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.NavigationUtils;

public abstract class BaseBottomOverlay implements TagExplainer {
    public static final int OVERLAY_MAIN = 0;
    public static final int OVERLAY_BEAUTY = 1;
    public static final int OVERLAY_STICKER = 2;
    public static final int OVERLAY_FILTER = 3;
    public static final int OVERLAY_COUNT_DOWN = 4;
    public static final int OVERLAY_VIDEO_RECORD = 5;
    public static final int OVERLAY_SAVE = 6;
    public static final int OVERLAY_EDIT = 7;
    public static final int OVERLAY_MAKEUP = 8;
    public static final int OVERLAY_CONTINUOUS_SHOOTING = 9;
    public static final int OVERLAY_WATERMARK = 10;//水印
    public static final int OVERLAY_NONE = -1;

    public static final int ANIMATION_DURATION = 300;
    protected int mNavigationHeight;
    /**
     * Page code from the constructor: 0 for the camera page, 1 for the save page, 2 for the edit
     * page. Any other activity leaves the int default of 0.
     */
    protected int mDataForPage;
    protected BottomOverlayManager mCameraBottomController;
    protected BaseActivity mActivity;
    protected PanelStyle mTheme;
    protected View mRootView;
    protected TakenButton mTakeButton;

    public BaseBottomOverlay(BaseActivity activity, BottomOverlayManager cameraBottomController, TakenButton takeButton) {
        mActivity = activity;
        mCameraBottomController = cameraBottomController;
        mTakeButton = takeButton;
        // The navigation height is measured only when a take button exists; otherwise it stays 0
        // and adds nothing to the padding or the button offsets.
        if (takeButton != null) {
            mNavigationHeight = NavigationUtils.getNavigationBarHeight(activity);
        }
        if (mActivity instanceof ActivityFuCamera) {
            mDataForPage = 0;//拍摄页面
        } else if (mActivity instanceof FUSaveActivity) {
            mDataForPage = 1;//预览
        } else if (mActivity instanceof FUEditActivity) {
            mDataForPage = 2;//编辑
        } else {
            return;
        }
    }

    /**
     * Size comes from getWidth/getHeight, which default to full width and wrapped height. Adding
     * at the last child index puts the panel above earlier siblings.
     */
    protected void addRootViewToParent(FrameLayout parent, boolean animation) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
        params.gravity = Gravity.BOTTOM;
        parent.addView(mRootView, parent.getChildCount(), params);
        if (animation) {
            clearAnimation(mRootView);
            Animation animationView = getInAnimation();
            if (animationView != null) {
                mRootView.startAnimation(animationView);
            }
        }
    }

    public void attachToWindow(FrameLayout parent, boolean animation) {
        if (mRootView == null) {
            mRootView = createRootView();
            if (mTakeButton != null) {
                // Subclasses can return an inner view from getExpendedView so that only that view
                // gets the bottom padding. The padding keeps content above the navigation bar.
                getExpendedView().setPadding(0, 0, 0, mNavigationHeight);
            }
            // setTheme skips styling while mRootView is null, so a theme set before the first
            // attach is applied here.
            if (mTheme != null) {
                onThemeChanged();
            }
            if (interceptTouchEvent()) {
                // The listener returns true for every event, so touches on the panel are consumed
                // and do not reach views below.
                mRootView.setOnTouchListener((v, event) -> true);
            }
        }
        // If a slide-out is still running, clearing it drops its removal listener, so the view
        // keeps its parent and is not added a second time below.
        clearAnimation(mRootView);
        if (mRootView.getParent() == null) {
            addRootViewToParent(parent, animation);
            if (DebugFlags.DEBUG) {
                Log.e("BaseBottomOverlay", "attachToWindow: mTakeButton " + (mTakeButton == null));
            }
            // Moving the button needs its layout params, so a button without them keeps its
            // current position.
            if (mTakeButton != null && mTakeButton.getLayoutParams() != null) {
                mTakeButton.setLocation(getTakeButtonLocation(), animation);
            }
        }
    }

    public boolean canBack() {
        return true;
    }

    public boolean canStayStackWhenBack() {
        return true;
    }

    /**
     * The listener is set to null before cancel because cancelling can fire onAnimationEnd, and
     * the detach listener would then remove the view.
     */
    protected void clearAnimation(View mRootView) {
        if (mRootView != null) {
            Animation animation = mRootView.getAnimation();
            if (animation != null) {
                animation.setAnimationListener(null);
                animation.cancel();
                this.mRootView.clearAnimation();
            }
        }
    }

    protected abstract View createRootView();

    public void detachFromWindow() {
        if (isAttached()) {
            clearAnimation(mRootView);
            Animation animation = getOutAnimation();
            if (animation != null) {
                animation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view may already be gone from its parent by the time the animation
                        // ends, so the parent is checked for null.
                        ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(mRootView);
                        }
                    }
                });
                mRootView.startAnimation(animation);
            } else {
                ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mRootView);
                }
            }
        }
    }

    /**
     * Two overlays are equal only when they are the same concrete class and report the same
     * getOverlayType.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BaseBottomOverlay that = (BaseBottomOverlay) obj;
        return getOverlayType() == that.getOverlayType();
    }

    @Override
    public void explainTag(PanelStyle theme, Object tag, View view) {
    }

    protected View getExpendedView() {
        return mRootView;
    }

    protected abstract int getOverlayType();

    /**
     * Returns four values: the first two are both 80dp, the third is a bottom offset plus the
     * navigation height, and the fourth is fixed at 0xFF. Screen height/width ratios from 16/9 up
     * to 1.8 get 50dp. Any other ratio gets 57dp: for example, 2340x1080 gives about 2.17, and
     * 1280x800 gives 1.6.
     */
    public int[] getTakeButtonLocation() {
        int[] location = new int[4];
        location[0] = DensityUtils.dpToPx(mActivity, 80);
        location[1] = location[0];

        float ratio = App.screenHeight / (float) App.screenWidth;
        if (ratio <= 1.8f && ratio >= (16f / 9f)) {
            location[2] = DensityUtils.dpToPx(mActivity, 50) + mNavigationHeight;
        } else {
            location[2] = DensityUtils.dpToPx(mActivity, 57) + mNavigationHeight;
        }

        location[3] = 0xFF;
        return location;
    }

    protected int getHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Starts one full own height below the resting position and slides up to it over 300 ms.
     */
    protected Animation getInAnimation() {
        TranslateAnimation of = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.f
        );
        of.setDuration(ANIMATION_DURATION);
        return of;
    }

    /**
     * Mirror of the in-animation: slides from rest down by one own height over 300 ms.
     */
    protected Animation getOutAnimation() {
        TranslateAnimation of = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1
        );
        of.setDuration(ANIMATION_DURATION);
        return of;
    }

    protected int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected boolean interceptTouchEvent() {
        return false;
    }

    public boolean isAttached() {
        return mRootView != null && mRootView.getParent() != null;
    }

    public void onActivityCreated() {
    }

    public void onActivityDestroyed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Passes this overlay as the TagExplainer, so a subclass's explainTag decides how each tagged
     * view is styled.
     */
    protected void onThemeChanged() {
        StyleFactory.applyToTags(mRootView, mTheme, this);
    }

    public void setTheme(PanelStyle theme) {
        // A null theme, or one equal to the current theme, changes nothing.
        if (theme != null && !StringUtils.isEqual(theme, this.mTheme)) {
            this.mTheme = theme;
            if (mRootView != null) {
                onThemeChanged();
            }
        }
    }

    public void updateString() {
    }
}
