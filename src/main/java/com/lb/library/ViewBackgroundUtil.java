/*
 * Helpers for a view's background, parent, visibility and enabled state. setBackground,
 * recycleBackground and removeFromParent accept null; the visibility, enabled, selected and
 * direction helpers need a non-null view. updateBackground builds its pressed-state drawable with
 * StateDrawableUtil.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * 视图背景与可见性的小工具。
 */
public class ViewBackgroundUtil {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * 旧内容视图不再使用：断开背景 Drawable 的回调，让它不再持有视图。
     */
    public static void recycleBackground(View view) {
        if (view != null && view.getBackground() != null) {
            // Clearing the callback before detaching keeps the drawable from invalidating or
            // referencing the view if it is shared or kept elsewhere.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
    }

    public static void applyBackground(View view) {
        recycleBackground(view);
    }

    /**
     * 按主题换上按下效果的背景：平时透明，按下时深色主题用半透明白色，浅色主题用半透明黑色。
     */
    public static void updateBackground(View view, boolean isDarkTheme) {
        // 0 is fully transparent; 0x33ffffff is white at alpha 0x33, about 20%, and 0x1a000000 is
        // black at about 10%.
        setBackground(view, StateDrawableUtil.createSolidStateDrawable(0, isDarkTheme ? 0x33ffffff : 0x1a000000));
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setHidden(View view, boolean hidden) {
        // INVISIBLE keeps the view's layout space, while setGone and setVisible use GONE, which
        // gives it up; setVisible's flag has the opposite sense to setGone's.
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * 连同所有子视图一起启用或禁用。
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion reaches every descendant, not just the direct children.
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public static boolean isRtl(View view) {
        // Reads the view's resolved layout direction.
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
