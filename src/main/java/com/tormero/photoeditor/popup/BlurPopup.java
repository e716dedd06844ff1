/*
 * Two-option popup opened next to an anchor view; tapping either option passes 0 or 1 to the
 * BlurOptionListener from the constructor and then closes the popup. In onBindView both option
 * views get this object as click handler, and the background and animation come from shared
 * resource constants.
 */
package com.tormero.photoeditor.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tormero.base.popup.BasePopup;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;

public class BlurPopup extends BasePopup<BaseActivity> implements View.OnClickListener {

    public interface BlurOptionListener {
        void onOptionSelected(int option);
    }

    private BlurOptionListener onClickListener;

    public BlurPopup(BaseActivity activity, BlurOptionListener onClickListener) {
        super(activity, true);
        this.onClickListener = onClickListener;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.blurPopup;
    }

    @Override
    protected void onBindView(View contentView) {
        contentView.findViewById(AppResources.IdRes.blurOptionFirst).setOnClickListener(this);
        contentView.findViewById(AppResources.IdRes.blurOptionSecond).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click from any other view id leaves the popup open and notifies no one.
        if (view.getId() == AppResources.IdRes.blurOptionFirst) {
            onClickListener.onOptionSelected(0);
        } else if (view.getId() == AppResources.IdRes.blurOptionSecond) {
            onClickListener.onOptionSelected(1);
        } else {
            return;
        }
        dismiss();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(mActivity, AppResources.DrawableRes.popupBackground);
    }

    @Override
    protected int getAnimationStyle() {
        return AppResources.StyleRes.popupAnim;
    }

    @Override
    protected void showPopupWindow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Moves left by the popup's full width, then back by three quarters of the anchor width,
        // so the right edge lands 3/4 across the anchor; popup width 240 and anchor width 120 give
        // -240 + 90 = -150.
        int xOffset = -(mContentView.getMeasuredWidth()) + anchor.getWidth() / 4 * 3;
        // Lifts the popup by its own height plus half the anchor's: height 160 with anchor height
        // 60 gives -190, so the popup's bottom meets the anchor's middle.
        int yOffset = -mContentView.getMeasuredHeight() - anchor.getHeight() / 2; // 根据按钮高度调整

        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
