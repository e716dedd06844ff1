/*
 * Base for bottom panels that slide within the activity's function_layout by animating its bottom
 * margin. show reads the layout params and animates the margin either up by an offset or to 0;
 * hide animates it to minus the layout height, and the visibility follows the animator's start and
 * end. Each show or hide also hides or restores the operation bar of the host activity when it is
 * one of four editor activities. layoutParams stays null until the first show, and isWholeHide
 * treats null as hidden, so hide does nothing before that.
 */
package com.tormero.photoeditor.ui.sticker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.AnimatorCallbackAdapter;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.TemplateActivity;

public abstract class StickerPanel implements ValueAnimator.AnimatorUpdateListener {

    protected FrameLayout mFunctionViewGroup;
    protected AppCompatActivity mActivity;

    /**
     * Layout params of the function layout, read again on each show; the animators write
     * bottomMargin into them.
     */
    protected FrameLayout.LayoutParams layoutParams;

    protected ValueAnimator hideAnimator;
    protected ValueAnimator showAnimator;

    public StickerPanel(AppCompatActivity activity) {
        mActivity = activity;
        mFunctionViewGroup = activity.findViewById(R.id.function_layout);

        // Created with no values; show and hide set the start and end margins before each start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when sliding starts, so the panel can be seen as it moves up; the
                // hide animator sets GONE only at its end.
                mFunctionViewGroup.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFunctionViewGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * true animates the margin down, false jumps there at once, and in that case the visibility is
     * left unchanged because hideAnimator does not run. The show animation is cancelled first so
     * that its updates do not fight the hide. Example: height 600 and margin 0 animate from 0 to
     * -600 over 200 ms.
     */
    public void hide(boolean hidePieceMenu) {
        if (isWholeHide()) return;
        showAnimator.cancel();
        if (hidePieceMenu) {
            hideAnimator.setIntValues(layoutParams.bottomMargin, -mFunctionViewGroup.getHeight());
            hideAnimator.start();
        } else {
            layoutParams.bottomMargin = -mFunctionViewGroup.getHeight();
            mFunctionViewGroup.setLayoutParams(layoutParams);
        }
        if (mActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof CollageActivity) {
            ((CollageActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof TemplateActivity) {
            ((TemplateActivity) mActivity).showOperationBar();
        }
    }

    public boolean isShow() {
        // A partly shown panel counts as shown; a layout with zero height counts as not shown.
        return layoutParams != null && mFunctionViewGroup.getHeight() > 0 && layoutParams.bottomMargin != -mFunctionViewGroup.getHeight();
    }

    public boolean isWholeHide() {
        return layoutParams == null || layoutParams.bottomMargin == -mFunctionViewGroup.getHeight();
    }

    public boolean isWholeShow() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame writes the animated margin and reapplies the params so the layout is measured
        // again at the new position.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }

    public boolean onBackPressed() {
        if (isShow()) {
            // The back press is consumed while the panel is shown, but hide is not started again
            // while a hide is already running.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the listeners from both animators so that they no longer reach this panel or the
     * function layout.
     */
    public void onDestroy() {
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void show(boolean addOperationBar) {
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        // With addOperationBar true, the margin rises by the function_show_offset dimension from
        // where it is, so -600 with an offset of 150 goes to -450, and nothing happens if the
        // panel is already partly shown. With false, the margin goes to 0, and nothing happens if
        // the margin is already 0.
        if (addOperationBar) {
            if (isShow()) return;
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + mActivity.getResources().getDimension(R.dimen.function_show_offset)));
        } else {
            if (isWholeShow()) return;
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }

        hideAnimator.cancel();
        showAnimator.start();
        if (mActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof CollageActivity) {
            ((CollageActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof TemplateActivity) {
            ((TemplateActivity) mActivity).hideOperationBar();
        }
    }
}
