/*
 * List popup variant that opens above its anchor, pinned to the end edge, with the pop-up
 * animation.
 */
package com.tormero.gallery.popup;

import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;

public abstract class UpwardListPopup extends ListPopup {

    public UpwardListPopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.popup_window_pop_up_anim_style;
    }

    @Override
    public int[] getLocationOnAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        // Place the popup above the anchor
        location[1] -= getItems().size() * DensityUtils.dpToPx(activity, 48);
        return location;
    }
}
