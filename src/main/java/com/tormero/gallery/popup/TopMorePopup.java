/*
 * List popup whose rows come from the activity's getTopMorePopupItem each time show runs.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public class TopMorePopup extends ListPopup {

    public TopMorePopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
    }

    @Override
    protected List<MenuItem> getItems() {
        return activity.getTopMorePopupItem();
    }
}
