/*
 * List popup that shows the activity's main popup items, using ListPopup's default placement just
 * below the anchor.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public class MainPopup extends ListPopup {

    public MainPopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
    }

    @Override
    protected List<MenuItem> getItems() {
        return activity.getMainPopupItem();
    }
}
