/*
 * Shows the same main popup items as MainPopup, but opens above the anchor using UpwardListPopup's
 * placement and animation.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public class MainUpwardPopup extends UpwardListPopup {

    public MainUpwardPopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
    }

    @Override
    protected List<MenuItem> getItems() {
        return activity.getMainPopupItem();
    }
}
