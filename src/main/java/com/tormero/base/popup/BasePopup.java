/*
 * Wraps an Android PopupWindow around a FrameLayout whose single child is inflated from the
 * subclass layout, and keeps a static registry of popups that are created or shown and not yet
 * dismissed. The constructor, or a later call to initAfterConstructor when immediateInit is false,
 * inflates and binds the content. show applies the window attributes from the overridable getters,
 * registers the popup and places it using getLocation and getGravity. Dismissal through the window
 * calls onDismiss, which drops the popup from the registry. releasePopupWindow tears down every
 * popup, or one activity's popups, without going through that listener and calls onPopupDismiss
 * directly.
 */
package com.tormero.base.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lb.library.CollectionUtil;
import com.tormero.base.ResourceIds;
import com.tormero.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

abstract public class BasePopup<T extends BActivity> implements PopupWindow.OnDismissListener {

    // 当前已创建且未关闭的弹出窗口
    private static final List<BasePopup> mMenus = new ArrayList<>();
    
    protected T mActivity;
    protected PopupWindow mPopupWindow;
    protected FrameLayout mContentView;
    
    /**
     * Set by the first show, so the width, height, focus, touch, background and animation setters
     * run once per popup; later changes in what those getters return are not applied.
     */
    protected boolean mAttributeInit = false;

    public BasePopup(T activity, boolean immediateInit) {
        mActivity = activity;

        mPopupWindow = new PopupWindow(mActivity);
        mContentView = new FrameLayout(mActivity);

        // With false, the subclass has to call initAfterConstructor itself before show, or the
        // content frame stays empty.
        if (immediateInit) {
            initAfterConstructor();
        }

        // Registers at construction, so a popup that was never shown is still reached by
        // releasePopupWindow.
        add(this);
    }
    
    public static synchronized void add(BasePopup popup) {
        if (!mMenus.contains(popup)) {
            mMenus.add(popup);
        }
    }
    
    public static void releasePopupWindow() {
        // The filter returns true for every entry, so the registry is emptied; the dismiss
        // listener is cleared first so the window's dismissal does not call onDismiss back into
        // the list while removeIf is running, and onPopupDismiss is called here instead.
        CollectionUtil.removeIf(mMenus, new CollectionUtil.RemoveFilter<BasePopup>() {
            @Override
            public boolean canRemove(BasePopup popup) {
                if (popup != null) {
                    try {
                        popup.mPopupWindow.setOnDismissListener(null);
                        popup.mPopupWindow.dismiss();
                        popup.onPopupDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    public static void releasePopupWindow(final Activity activity) {
        CollectionUtil.removeIf(mMenus, new CollectionUtil.RemoveFilter<BasePopup>() {
            @Override
            public boolean canRemove(BasePopup popup) {
                // Compares by reference with the activity the popup was built with; popups of
                // other activities stay registered and are left showing.
                if (popup != null && popup.mActivity == activity) {
                    try {
                        popup.mPopupWindow.setOnDismissListener(null);
                        popup.mPopupWindow.dismiss();
                        popup.onPopupDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }
    
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    protected int getAnimationStyle() {
        return ResourceIds.MiscIds.popupAnimationStyle;
    }

    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(0);
    }

    protected int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    abstract protected int getLayoutId();

    /**
     * The two values are the x and y offsets given to showAtLocation with getGravity; the default
     * {0, 0} with START|TOP puts the popup at the window's top-left corner.
     */
    protected int[] getLocation(View anchor) {
        // you could customize the position of this panel
        return new int[]{0, 0};
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Inflates without attaching and then adds the view to the frame, so the layout root's params
     * are resolved against the FrameLayout; calling this twice adds a second child.
     */
    protected void initAfterConstructor() {
        View view = onCreateView(mActivity.getLayoutInflater(), mContentView);
        mContentView.addView(view);
        onBindView(view);
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    protected void onBindView(View view) {

    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    /**
     * Final so that the registry removal always happens; subclasses hook onPopupDismiss instead.
     */
    @Override
    public final void onDismiss() {
        CollectionUtil.removeIf(mMenus, new CollectionUtil.RemoveFilter<BasePopup>() {
            @Override
            public boolean canRemove(BasePopup popup) {
                return popup == BasePopup.this;
            }
        });
        onPopupDismiss();
    }

    protected void onPopupDismiss() {

    }

    public void show(View anchor) {
        if (!mAttributeInit) {
            mAttributeInit = true;
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setWidth(getWidth());
            mPopupWindow.setHeight(getHeight());
            mPopupWindow.setFocusable(isFocusable());
            mPopupWindow.setOutsideTouchable(isOutsideTouchable());
            mPopupWindow.setBackgroundDrawable(getBackgroundDrawable());
            mPopupWindow.setAnimationStyle(getAnimationStyle());
        }
        // Set again on every show because the release methods clear it, and add re-registers a
        // popup that an earlier dismissal removed from the registry.
        mPopupWindow.setOnDismissListener(this);
        add(this);
        showPopupWindow(anchor);
    }

    protected void showPopupWindow(View anchor) {
        int[] location = getLocation(anchor);
        mPopupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }
}
