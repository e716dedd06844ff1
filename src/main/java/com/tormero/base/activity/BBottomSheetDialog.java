/*
 * Bottom sheet dialog built on BDialog. It inflates a fixed root layout, attaches a
 * BottomSheetBehavior to the sheet container and places the subclass view inside it at the bottom.
 * Cancelability drives three paths together: swipe-to-hide, taps on the outside view, and the
 * accessibility dismiss action. safeDismiss either dismisses directly or animates the sheet to
 * hidden; the state callback then completes the dismissal. The outer window always fills the
 * screen; getDialogWidth and getDialogHeight size only the content, and they are reapplied when
 * orientation flips.
 */
package com.tormero.base.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lb.library.ScreenUtils;
import com.tormero.base.ResourceIds;
import com.tormero.music.view.square.CornerFrameLayout;

abstract public class BBottomSheetDialog<T extends BActivity> extends BDialog<T> {
    protected FrameLayout mRootView;
    protected CoordinatorLayout mCoordinatorLayout;
    protected CornerFrameLayout mBottomSheetContainer;
    protected BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
    protected View mContentView;
    /**
     * Defaults to false; only when true does safeDismiss animate the sheet away instead of
     * dismissing at once.
     */
    protected boolean mDismissWithAnimation;

    abstract protected View onCreateBottomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    protected final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Reaching hidden, by swipe or by the safeDismiss animation, calls safeDismiss again.
            // The state is now hidden, so that call takes the direct dismiss branch.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                safeDismiss();
            }
        }
    };

    @Override
    protected View getApplyBackgroundView(View contentView) {
        // The background goes on the sheet container, not on the full-screen root.
        return mBottomSheetContainer;
    }

    protected float[] getBottomCornerRadius() {
        // Null leaves the container's corners unchanged.
        return null;
    }

    protected int getDialogHeight(Configuration config) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogWidth(Configuration config) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getHeight(Configuration config) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getWidth(Configuration config) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final boolean isBottom() {
        return true;
    }

    @Override
    protected boolean isTransparentSystemBarStyle() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        boolean landscape = ScreenUtils.isLandscape(newConfig);
        // Compared before super.onConfigurationChanged runs. Only an orientation flip re-applies
        // the subclass width and height to the content view.
        if (mLandscape != landscape) {
            if (mContentView != null) {
                ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
                lp.width = getDialogWidth(newConfig);
                lp.height = getDialogHeight(newConfig);
                mContentView.setLayoutParams(lp);
            }

        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the BDialog base receives the returned root.
        mRootView = (FrameLayout) inflater.inflate(ResourceIds.LayoutIds.dialogRootId,  null);

        mCoordinatorLayout = mRootView.findViewById(ResourceIds.DialogIds.coordinatorId);
        mBottomSheetContainer = mRootView.findViewById(ResourceIds.DialogIds.bottomSheetId);
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetContainer);
        // Hideable follows cancelable, so swipe-down closes the sheet only for a cancelable
        // dialog.
        mBottomSheetBehavior.setHideable(isCancelable());
        mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
        // First setup, rebinding false: starts expanded and skips the collapsed state.
        setupBottomSheetBehavior(mBottomSheetBehavior, mLandscape, false);

        float[] bottomCornerRadius = getBottomCornerRadius();
        if (bottomCornerRadius != null) {
            mBottomSheetContainer.setRadiusArray(bottomCornerRadius);
        }

        mContentView = onCreateBottomView(inflater, mBottomSheetContainer, savedInstanceState);
        // A view the subclass already attached keeps its own parent and layout params; only a
        // detached view gets the bottom gravity and dialog size.
        if (mContentView.getParent() == null) {
            Configuration config = mActivity.getResources().getConfiguration();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDialogWidth(config), getDialogHeight(config));
            lp.gravity = Gravity.BOTTOM;
            mBottomSheetContainer.addView(mContentView, lp);
        }

        View touchOutsideView = mRootView.findViewById(ResourceIds.DialogIds.touchOutsideId);

        // Every outside touch is consumed. Dismissal happens only when the dialog is cancelable,
        // resumed and set to cancel on outside touch.
        touchOutsideView.setOnTouchListener((v, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            return true;
        });

        // Swallow touches on the sheet itself so they don't reach the outside view
        mBottomSheetContainer.setOnTouchListener((v, event) -> true);

        ViewCompat.setAccessibilityDelegate(mBottomSheetContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The dismiss action is advertised only while cancelable, and
                // performAccessibilityAction checks again at the time it runs.
                if (isCancelable()) {
                    // 1048576: dismiss action
                    info.addAction(1048576);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == 1048576 && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        if (mBottomSheetBehavior != null) {
            // Detaching the callback prevents a later state change from calling safeDismiss after
            // the view is gone.
            mBottomSheetBehavior.removeBottomSheetCallback(mBottomSheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        final BottomSheetBehavior<FrameLayout> behavior = mBottomSheetBehavior;
        if (behavior != null) {
            // Passes rebinding true, so the default setupBottomSheetBehavior does nothing here;
            // subclasses override it to react to orientation.
            setupBottomSheetBehavior(behavior, landscape, true);
        }
    }

    protected void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (mCoordinatorLayout != null) {
            mCoordinatorLayout.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    protected void safeDismiss() {
        // Dismisses directly when there is no behavior yet, animation is off, or the sheet is
        // already hidden. Otherwise it sets the state to hidden, and the callback finishes the
        // dismissal once the sheet reaches that state.
        if (mBottomSheetBehavior == null || !mDismissWithAnimation || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            super.safeDismiss();
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }



    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Before onCreateView the behavior is null; onCreateView then reads isCancelable itself.
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setHideable(cancelable);
        }
    }

    protected void setupBottomSheetBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean rebinding) {
        if (!rebinding) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The maximum peek height together with skipCollapsed means the sheet has no partly
            // open stop between expanded and hidden.
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }
}
