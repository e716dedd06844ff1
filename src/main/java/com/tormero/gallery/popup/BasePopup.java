package com.tormero.gallery.popup;

import android.widget.PopupWindow;

import com.lb.library.CollectionUtil;
import com.tormero.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every popup adds itself to a shared static list when constructed and removes itself when
 * dismissed.
 */
public class BasePopup implements PopupWindow.OnDismissListener {

    private static final List<BasePopup> instances = new ArrayList<BasePopup>();

    protected BaseActivity activity;
    protected PopupWindow popupWindow;

    public BasePopup(BaseActivity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(this.activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        register(this);
    }

    /**
     * Duplicates are ignored, so the same popup appears at most once.
     */
    public static synchronized void register(BasePopup item) {
        if (!instances.contains(item)) {
            instances.add(item);
        }
    }

    @Override
    public void onDismiss() {
        // Matches by identity, not equals, so only this exact instance is removed.
        CollectionUtil.removeIf(instances, new CollectionUtil.RemoveFilter() {
            @Override
            public boolean canRemove(Object object) {
                return isSame((BasePopup) object);
            }

            public boolean isSame(BasePopup otherInstance) {
                return otherInstance == BasePopup.this;
            }
        });
    }

}
