/*
 * Upward list popup that shows the activity's first sub-popup items above the anchor, using the
 * pop-up animation.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public class FirstSubUpwardPopup extends UpwardListPopup {

    public FirstSubUpwardPopup(BaseActivity activity, MenuItemClickListener itemClickListener) {
        super(activity, itemClickListener);
    }

    @Override
    protected List<MenuItem> getItems() {
        return activity.getFirstSubPopupItem();
    }
}
