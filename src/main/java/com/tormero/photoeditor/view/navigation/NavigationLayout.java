/*
 * A horizontal bar that treats its NavigationItem children as indexed tabs, skipping any other
 * child views when counting. After inflation it selects the first item and registers itself as the
 * click listener of each item. A click only reports the item's index to the listener and does not
 * change the selection. The caller must call selectItem to move the highlight.
 */
package com.tormero.photoeditor.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationLayout extends LinearLayout implements View.OnClickListener {
    private NavigationClickListener listener;
    /**
     * Starts at 0 and changes only through selectItem, never through clicks.
     */
    private int selectedIndex;

    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (listener == null) {
            return;
        }
        int count = getChildCount();
        List<NavigationItem> navigationItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                navigationItems.add((NavigationItem) child);
            }
        }
        // The index counts NavigationItems only, e.g. children [item, divider, item] report 1 for
        // the third child.
        int index = navigationItems.indexOf((NavigationItem) v);
        if (index >= 0) {
            listener.onNavigationClick(index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Items added after inflation are not selected here and get no click listener.
        selectItem(0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                child.setOnClickListener(this);
            }
        }
    }

    public void selectItem(int index) {
        int count = getChildCount();
        List<NavigationItem> navigationItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                navigationItems.add((NavigationItem) child);
            }
        }
        // An index past the item count is ignored and keeps the current selection; with no items,
        // index 0 returns here too.
        if (index >= navigationItems.size()) {
            return;
        }
        // Clearing every item first leaves exactly one item selected.
        for (NavigationItem navigationItem : navigationItems) {
            navigationItem.setSelected(false);
        }
        navigationItems.get(index).setSelected(true);
        selectedIndex = index;
    }

    public void setOnNavigationClickListener(NavigationClickListener onNavigationClickListener) {
        this.listener = onNavigationClickListener;
    }
}
