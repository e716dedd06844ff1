/*
 * A ViewPager page that is not a fragment: it takes its root view from getContentView once and
 * adds it to or removes it from the pager container, keeping the view between attachments so a
 * reattached page reuses it. mDestroyed tracks whether the page is currently detached.
 */
package com.tormero.photoeditor.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePage {
    protected AppCompatActivity mActivity;
    /**
     * The root view of the page, not immediately instantiated
     */
    protected View mContentView;
    private AtomicBoolean mDestroyed = new AtomicBoolean(true);

    public BasePage(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Attach the page to the parent view
     */
    public void attachToParent(ViewGroup parent) {
        mDestroyed.set(false);
        if (mContentView == null) {
            // Subclasses must override getContentView to build the root view, since the base
            // version just returns this still-null field.
            mContentView = getContentView();
        }
        // The parent check keeps a view that is still attached from being added twice, which
        // ViewGroup.addView rejects with an exception.
        if (mContentView.getParent() == null) {
            parent.addView(mContentView);
        }
    }

    public void detachFromParent() {
        mDestroyed.set(true);
        if (mContentView != null && mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    protected boolean isVisible(int position) {
        // Assumes the content view's direct parent is the ViewPager; true only when this page is
        // the current item and is shown on screen.
        return ((ViewPager) mContentView.getParent()).getCurrentItem() == position && mContentView
                .isShown();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void refreshData() {

    }
}
