/*
 * Tracks every live popup in one static list and ties each popup's lifetime to its activity. The
 * constructor sets up the window, adds the popup to the list and starts watching the activity
 * lifecycle. onDismiss undoes both steps. It runs when the window closes or when the activity
 * reaches ON_DESTROY.
 */
package com.tormero.gallery.popup;

import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.lb.library.CollectionUtil;
import com.tormero.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every popup adds itself to a shared static list when constructed and removes itself when
 * dismissed or when its activity is destroyed, so a popup that never showed does not keep it.
 */
public class BasePopup implements PopupWindow.OnDismissListener {

    /**
     * Holds strong references, so an entry stays until onDismiss removes it.
     */
    private static final List<BasePopup> instances = new ArrayList<BasePopup>();

    protected BaseActivity activity;
    protected PopupWindow popupWindow;
    /**
     * Calls onDismiss through dynamic dispatch, so an overriding subclass can close its window
     * before the activity is destroyed.
     */
    private final LifecycleEventObserver destroyObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            onDismiss();
        }
    };

    public BasePopup(BaseActivity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(this.activity);
        popupWindow.setFocusable(true);
        // Together with setFocusable(true) above, a tap outside the window closes it, and the
        // dismiss listener set next then runs.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        register(this);
        activity.getLifecycle().addObserver(destroyObserver);
    }

    public static synchronized void register(BasePopup item) {
        // contains relies on equals, which BasePopup does not override, so each popup object is
        // listed at most once.
        if (!instances.contains(item)) {
            instances.add(item);
        }
    }

    @Override
    public void onDismiss() {
        activity.getLifecycle().removeObserver(destroyObserver);
        // The filter matches by reference, so only this exact popup is removed from the list.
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
