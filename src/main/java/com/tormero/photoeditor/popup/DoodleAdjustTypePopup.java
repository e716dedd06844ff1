/*
 * Two-row popup whose rows show which of two pen settings is active. setText marks one row as
 * selected by its icon state and label color. Tapping the unselected row tells the listener and
 * closes the popup, while tapping the selected row only closes it. The listener gets no argument,
 * so it has to work out the new choice itself, and the popup's own selection is not changed on a
 * tap.
 */
package com.tormero.photoeditor.popup;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.base.popup.BasePopup;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.view.PenParamsIconView;

public class DoodleAdjustTypePopup extends BasePopup<BaseActivity> implements View.OnClickListener {

    public interface AdjustChangeListener {
        void onChanged();
    }

    private AdjustChangeListener onChangeListener;

    private PenParamsIconView iconSize, iconOpacity;
    private TextView tvSize, tvOpacity;

    public DoodleAdjustTypePopup(BaseActivity activity, AdjustChangeListener onChangeListener) {
        super(activity, true);
        this.onChangeListener = onChangeListener;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.doodleAdjustTypePopup;
    }

    @Override
    protected void onBindView(View contentView) {
        iconSize = contentView.findViewById(AppResources.IdRes.iconSize);
        iconOpacity = contentView.findViewById(AppResources.IdRes.iconOpacity);
        tvSize = contentView.findViewById(AppResources.IdRes.tvSize);
        tvOpacity = contentView.findViewById(AppResources.IdRes.tvOpacity);

        // Fixed icon types for the two rows; PenParamsIconView decides what each type draws.
        iconSize.setType(1);
        iconOpacity.setType(0);

        contentView.findViewById(AppResources.IdRes.sizeButton).setOnClickListener(this);
        contentView.findViewById(AppResources.IdRes.opacityButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap on an already selected row dismisses at once, a tap on the other row reaches
        // onChanged and then dismisses, and unknown ids return with the popup left open.
        if (view.getId() == AppResources.IdRes.sizeButton) {
            if (iconSize.isSelect()) {
                dismiss();
                return;
            }
        } else if (view.getId() == AppResources.IdRes.opacityButton) {
            if (iconOpacity.isSelect()) {
                dismiss();
                return;
            }
        } else {
            return;
        }
        onChangeListener.onChanged();
        dismiss();
    }

    /**
     * Uses the views found in onBindView, so it must run after binding. Any title that does not
     * equal the size option string selects the opacity row, an unrelated one included, and a null
     * title throws NullPointerException from equals.
     */
    public void setText(String title){
        if(title.equals(mActivity.getString(AppResources.StringRes.sizeOption))){
            iconSize.setSelect(true);
            iconOpacity.setSelect(false);
            tvSize.setTextColor(ContextCompat.getColor(mActivity, AppResources.ColorRes.accent));
            tvOpacity.setTextColor(Color.BLACK);
        }else{
            iconSize.setSelect(false);
            iconOpacity.setSelect(true);
            tvSize.setTextColor(Color.BLACK);
            tvOpacity.setTextColor(ContextCompat.getColor(mActivity, AppResources.ColorRes.accent));
        }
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
        // With x offset 0 the popup's left edge lines up with the anchor's left edge; the negative
        // y offset raises it from the default spot just below the anchor by the pixel value
        // DensityUtils gives for 120.
        mPopupWindow.showAsDropDown(anchor, 0, -DensityUtils.dpToPx(mActivity, 120.0F));
    }
}
