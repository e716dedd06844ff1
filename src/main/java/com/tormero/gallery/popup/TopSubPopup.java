/*
 * List popup whose rows come from the activity's getTopSubPopupItem each time show runs.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public class TopSubPopup extends ListPopup {

    public TopSubPopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
    }

    @Override
    protected List<MenuItem> getItems() {
        return activity.getTopSubPopupItem();
    }
}
