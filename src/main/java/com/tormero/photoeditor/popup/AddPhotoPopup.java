/*
 * Shows a two-option popup beside an anchor view; a tap on the first option reports 0 and on the
 * second reports 1 to the listener given at construction, and then the popup closes. onBindView
 * makes this object the click handler of both option views, and the layout, background drawable
 * and animation style come from shared resource constants.
 */
package com.tormero.photoeditor.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tormero.base.popup.BasePopup;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;

public class AddPhotoPopup extends BasePopup<BaseActivity> implements View.OnClickListener {

    public interface PhotoOptionListener {
        void onOptionSelected(int option);
    }

    private PhotoOptionListener onClickListener;

    public AddPhotoPopup(BaseActivity activity, PhotoOptionListener onClickListener) {
        super(activity, true);
        this.onClickListener = onClickListener;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.addPhotoPopup;
    }

    @Override
    protected void onBindView(View contentView) {
        contentView.findViewById(AppResources.IdRes.optionFirst).setOnClickListener(this);
        contentView.findViewById(AppResources.IdRes.optionSecond).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two options return early, skipping both the callback and dismiss.
        if (view.getId() == AppResources.IdRes.optionFirst) {
            onClickListener.onOptionSelected(0);
        } else if (view.getId() == AppResources.IdRes.optionSecond) {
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
        // Puts the popup's right edge three quarters across the anchor and its bottom at the
        // anchor's middle: popup 300x200 with anchor 100x80 gives x = -300 + 75 = -225 and y =
        // -200 - 40 = -240. Integer division rounds the anchor share down, so width 10 gives
        // 10/4*3 = 6.
        int xOffset = -(mContentView.getMeasuredWidth()) + anchor.getWidth() / 4 * 3;
        int yOffset = -mContentView.getMeasuredHeight() - anchor.getHeight() / 2;

        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
