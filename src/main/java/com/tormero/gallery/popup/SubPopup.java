/*
 * List popup that picks one of four activity item lists according to the level fixed at
 * construction.
 */
package com.tormero.gallery.popup;

import com.tormero.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SubPopup extends ListPopup {
    private int level;

    public SubPopup(BaseActivity activity, int level, MenuItemClickListener menuItemClickListener) {
        super(activity, menuItemClickListener);
        this.level = level;
    }

    @Override
    protected List<MenuItem> getItems() {
        // Levels 1 to 4 map to the first through fourth sub-popup items. Any other level yields an
        // empty list, so show still opens a popup, with no rows, at the minimum width.
        if (level == 1) {
            return activity.getFirstSubPopupItem();
        } else if (level == 2) {
            return activity.getSecondSubPopupItem();
        } else if (level == 3) {
            return activity.getThirdSubPopupItem();
        } else if (level == 4) {
            return activity.getFourthSubPopupItem();
        } else {
            return new ArrayList<MenuItem>();
        }
    }
}
