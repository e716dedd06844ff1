/*
 * Configures bottom-bar tab items, views whose icon and label are found by searching their
 * subtree, and styles TabLayouts. setupTab fills the first ImageView and TextView found and sets
 * the click listener; setTabSelected recolours those same children with the selected or normal
 * colour; attach puts one listener on each direct child of a LinearLayout bar. Many public methods
 * are plain aliases forwarding to setupTab, setTabSelected or applyStyle.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.tormero.photoeditor.R;

/**
 * Sets up the editors' bottom tab items (a layout holding an icon and a label) and the look of
 * their TabLayouts.
 */
public class TabLayoutUtils {

    /**
     * Static helpers only.
     */
    private TabLayoutUtils() {
    }

    /** Fills the item's icon and label and sets its click listener. */
    public static void setupTab(View item, int iconResId, int textResId, View.OnClickListener listener) {
        // Icon and label are filled before the listener is attached; an item lacking an ImageView
        // or TextView just skips that part.
        initItem(item, iconResId, textResId);
        item.setOnClickListener(listener);
    }

    /**
     * Alias of setupTab, as is initTab below.
     */
    public static void setupMenuItem(View item, int iconResId, int textResId, View.OnClickListener listener) {
        setupTab(item, iconResId, textResId, listener);
    }

    public static void initTab(View item, int iconResId, int textResId, View.OnClickListener listener) {
        setupTab(item, iconResId, textResId, listener);
    }

    public static void initItem(View item, int iconResId, int textResId) {
        // Takes the first ImageView of a depth-first search that starts at the item itself, so an
        // item that is an ImageView is its own icon.
        ImageView icon = findChild(item, ImageView.class);
        if (icon != null) {
            icon.setImageResource(iconResId);
        }
        TextView label = findChild(item, TextView.class);
        if (label != null) {
            label.setText(textResId);
        }
    }

    /** Sets the click listener on every item of a tab bar. */
    public static void attach(View.OnClickListener listener, LinearLayout tabLayout) {
        // Only direct children get the listener; views nested deeper are left unchanged.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setOnClickListener(listener);
        }
    }

    public static void setup(View.OnClickListener listener, LinearLayout tabLayout) {
        attach(listener, tabLayout);
    }

    /** Shows the item as selected (accent colour) or not. */
    public static void setTabSelected(Context context, View item, boolean selected) {
        // A null item returns with no change; setItemEnabled below has no such check.
        if (item == null) {
            return;
        }
        // Sets the view's selected state as well as the colours, so state-list drawables on the
        // item follow it.
        item.setSelected(selected);
        int color = ContextCompat.getColor(context, selected ? R.color.pemodel_tab_selected : R.color.pemodel_tab_normal);
        ImageView icon = findChild(item, ImageView.class);
        if (icon != null) {
            // The icon is tinted rather than swapped, so one icon resource serves both states.
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
        }
        TextView label = findChild(item, TextView.class);
        if (label != null) {
            label.setTextColor(color);
        }
    }

    /**
     * Aliases of setTabSelected, through setSelectedState below.
     */
    public static void setMenuSelected(Context context, View item, boolean selected) {
        setTabSelected(context, item, selected);
    }

    public static void setItemSelected(Context context, View item, boolean selected) {
        setTabSelected(context, item, selected);
    }

    public static void setSelected(Context context, View item, boolean selected) {
        setTabSelected(context, item, selected);
    }

    public static void setSelectedState(Context context, View item, boolean selected) {
        setTabSelected(context, item, selected);
    }

    public static void setItemEnabled(View item, boolean enabled) {
        item.setEnabled(enabled);
        // Disabled items fade to 40% opacity; the listener stays set, but a disabled view does not
        // react to clicks.
        item.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Tab bar look: scrollable tabs with the normal and selected text colours. */
    public static void applyStyle(TabLayout tabLayout) {
        Context context = tabLayout.getContext();
        // Unselected and selected text colours use the same colour resources as setTabSelected, so
        // tab bars and item bars match.
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.pemodel_tab_normal),
                ContextCompat.getColor(context, R.color.pemodel_tab_selected));
        // A null ripple colour removes the press ripple.
        tabLayout.setTabRippleColor(null);
    }

    /**
     * Aliases of applyStyle, through initTabLayout below.
     */
    public static void applyTabStyle(TabLayout tabLayout) {
        applyStyle(tabLayout);
    }

    public static void styleTabLayout(TabLayout tabLayout) {
        applyStyle(tabLayout);
    }

    public static void setTabLayoutStyle(TabLayout tabLayout) {
        applyStyle(tabLayout);
    }

    public static void styleTabs(TabLayout tabLayout) {
        applyStyle(tabLayout);
    }

    public static void initTabLayout(TabLayout tabLayout) {
        applyStyle(tabLayout);
    }

    /**
     * Depth-first search: the view itself, then each child in order, recursing; returns null when
     * nothing matches. Example: for a LinearLayout holding an ImageView then a TextView, asking
     * for TextView returns the second child.
     */
    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = findChild(group.getChildAt(i), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
