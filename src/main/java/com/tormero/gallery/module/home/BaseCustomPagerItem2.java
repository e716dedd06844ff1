/*
 * Base for a page that shows a content view inside a parent ViewGroup and loads its data off the
 * UI thread. attachToParent clears the destroyed flag, adds the view if it has no parent, and
 * calls load, which runs this object on a background executor. run calls loadInBackground and
 * posts onLoadEnded back through the activity's UI thread. detachFromParent sets the shared
 * AtomicBoolean so a pending run or UI delivery drops its result. The popup-menu getters return
 * null and the other hooks do nothing until a subclass overrides them.
 */
package com.tormero.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;

import com.lb.library.ThreadUtils;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.sharedElements.SharedElement;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MenuItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCustomPagerItem2 implements ListPopup.MenuItemClickListener, Runnable {
    /**
     * Starts true, so run does nothing until the first attachToParent.
     */
    private final AtomicBoolean mDestoryed = new AtomicBoolean(true);
    protected BaseActivity mActivity;
    protected View mContentView;

    public BaseCustomPagerItem2(final BaseActivity activity) {
        this.mActivity = activity;
    }

    public void attachToParent(ViewGroup parent) {
        this.mDestoryed.set(false);
        if (this.mContentView == null) {
            // The base getContentView returns this same field, so the view must already be set
            // before the first attach, as the subclasses do in their constructors.
            this.mContentView = this.getContentView();
        }
        // A repeated attach skips addView, because ViewGroup throws when a child that already has
        // a parent is added again.
        if (this.mContentView.getParent() == null) {
            parent.addView(this.mContentView);
        }
        // Every attach queues a fresh load, even if data was loaded before.
        this.load();
    }

    public void detachFromParent() {
        this.mDestoryed.set(true);
        if (this.mContentView != null && this.mContentView.getParent() != null) {
            ((ViewGroup)this.mContentView.getParent()).removeView(this.mContentView);
        }

    }

    public List<MenuItem> getBottomMorePopupItem() {
        return null;
    }

    public List<MenuItem> getBottomSubPopupItem() {
        return null;
    }

    public View getContentView() {
        return this.mContentView;
    }

    public List<MenuItem> getFirstSubPopupItem() {
        return null;
    }

    public List<MenuItem> getForthSubPopupItem() {
        return null;
    }

    public List<MenuItem> getMainPopupItem() {
        return null;
    }

    public List<MenuItem> getSecondSubPopupItem() {
        return null;
    }

    public SharedElement getShareElement(int position) {
        return null;
    }

    public List<MenuItem> getThirdSubPopupItem() {
        return null;
    }

    public List<MenuItem> getTopMorePopupItem() {
        return null;
    }

    public List<MenuItem> getTopSubPopupItem() {
        return null;
    }

    public void load() {
        ThreadUtils.BackgroundExecutor.getExecutor().execute(this);
    }

    protected Object loadInBackground() {
        return null;
    }

    public abstract boolean onBackPressed();

    protected void onLoadEnded(final Object data) {
    }

    @Override
    public void onMenuItemClick(final MenuItem item, final View anchor) {
    }

    public void run() {
        // Skips the background work when the page was detached before the executor got to this
        // task.
        if (this.mDestoryed.get()) {
            return;
        }

        final Object data = this.loadInBackground();
        // deliver the result on the UI thread unless detached meanwhile
        this.mActivity.runOnUiThread((Runnable)(new Runnable() {

            public void run() {
                if (BaseCustomPagerItem2.this.mDestoryed.get()) {
                    return;
                }

                BaseCustomPagerItem2.this.onLoadEnded(data);
            }
        }));
    }

    /**
     * The default of -1 means no position was found.
     */
    public int scrollToItem(ImageEntity image) {
        return -1;
    }
}
