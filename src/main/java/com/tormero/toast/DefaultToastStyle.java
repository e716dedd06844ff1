/*
 * Styles a toast TextView with text size and colour, padding, an optional tinted left icon and a
 * background drawable. applyStyle sets the text size before calling applyIcon, because the icon
 * size defaults to the view's pixel text size. The paddings, icon tint, icon size, icon padding
 * and background get their defaults on the first call and are stored in the fields, so later calls
 * reuse them.
 */
package com.tormero.toast;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.ViewBackgroundUtil;

public class DefaultToastStyle implements ToastStyle {
    private Drawable background;
    private Drawable icon;
    /**
     * These are ARGB colours: translucent white text on a translucent black background.
     */
    private int textColor = 0xccffffff;
    private int backgroundColor = 0x66000000;
    private int iconSize;
    /**
     * -1 marks the padding as unset, because 0 is a valid padding.
     */
    private int iconPadding = -1;
    private int paddingHorizontal = -1;
    private int paddingVertical = -1;
    private int textSize = 15;
    /**
     * The default text size is 15 sp.
     */
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private int backgroundRes;
    private int iconTint;
    private int iconRes;

    @Override
    public void applyStyle(TextView view) {
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(textSizeUnit, textSize);
        view.setTextColor(textColor);
        // Only paddingHorizontal is checked, so both paddings are defaulted together: 10 dp at the
        // sides and 4 dp at the top and bottom.
        if (paddingHorizontal == -1) {
            paddingHorizontal = DensityUtils.dp2px(view.getContext(), 10);
            paddingVertical = DensityUtils.dp2px(view.getContext(), 4);
        }
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        applyIcon(view);
        if (background == null) {
            // The resource id is tried first; if it is 0 or gives no drawable, a round-rect
            // drawable is built from 36 dp and backgroundColor.
            if (backgroundRes != 0) {
                background = AppCompatResources.getDrawable(view.getContext(), backgroundRes);
            }
            if (background == null) {
                background = DrawableFactory.createRoundRectDrawable(DensityUtils.dp2px(view.getContext(), 36f), backgroundColor);
            }
        }
        ViewBackgroundUtil.setBackground(view, background);
    }

    protected void applyIcon(TextView view) {
        if (icon == null && iconRes != 0) {
            icon = AppCompatResources.getDrawable(view.getContext(), iconRes);
        }
        if (icon != null) {
            if (iconTint == 0) {
                iconTint = textColor;
            }
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            icon = icon.mutate();
            DrawableCompat.setTint(icon, iconTint);
            if (iconSize == 0) {
                // getTextSize returns pixels, so 15 sp text at a 3x scale gives a 45-pixel icon.
                iconSize = (int) view.getTextSize();
            }
            if (iconPadding == -1) {
                iconPadding = DensityUtils.dp2px(view.getContext(), 8);
            }
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
            // set first.
            icon.setBounds(0, 0, iconSize, iconSize);
            view.setCompoundDrawablePadding(iconPadding);
            view.setCompoundDrawables(icon, null, null, null);
        }
    }
}
