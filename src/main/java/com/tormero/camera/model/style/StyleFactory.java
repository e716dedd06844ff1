/*
 * Picks a PanelStyle for a panel level from the screen's shape, then walks a view tree to apply
 * it. Level 0 shows every area and any level other than 0 or 1 hides every area. Level 1 measures
 * how much room is left below a 4:3 preview above the bottom bar and navigation bar. forIndex uses
 * the selected flag as dark mode. forFlag always uses dark mode and returns the all-hidden style
 * when selected. applyToTags leaves the meaning of each view tag to the TagExplainer passed in.
 */
package com.tormero.camera.model.style;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.tormero.camera.activity.base.App;
import com.tormero.camera.utils.NavigationUtils;

public class StyleFactory {
    public static PanelStyle forIndex(int level, boolean selected) {
        PanelStyle style;
        if (level == 0) {
            style = new PanelStyle(true, true, true, selected);
        } else if (level == 1) {
            // For a 1080x2400 screen the ratio is about 2.22, which is above 1.8, so every area is
            // hidden without measuring the bars.
            float ratio = (float) App.screenHeight / App.screenWidth;
            style = new PanelStyle(selected);
            if (ratio > 1.8f) {
                style.setTopVisible(false);
                style.setBottomVisible(false);
                style.setSideVisible(false);
            } else {
                Application application = ActivityTracker.getInstance().getApplication();
                int navHeight = NavigationUtils.getNavigationBarHeight(application);
                int bottomBarHeight = DensityUtils.dp2px(application, 137F);
                // space left below a 4:3 preview once the bottom bar is placed
                float yOff = App.screenHeight - App.screenWidth * 4 / 3F - (bottomBarHeight + navHeight);
                if (yOff >= - DensityUtils.dp2px(application, 8F)) {
                    style.setTopVisible(true);
                    style.setBottomVisible(false);
                    style.setSideVisible(false);
                } else {
                    // Only when the space is too tight do screens no taller than 4:3, such as
                    // 1536x2048, show all three areas.
                    if (ratio <= 4 / 3F) {
                        style.setTopVisible(true);
                        style.setBottomVisible(true);
                        style.setSideVisible(true);
                    } else {
                        style.setTopVisible(false);
                        style.setBottomVisible(true);
                        style.setSideVisible(false);
                    }
                }
            }
        } else {
            style = new PanelStyle(false, false, false, selected);
        }
        return style;
    }

    public static PanelStyle forFlag(boolean isSelected, int level) {
        // A selected flag overrides the level and hides every area.
        if (isSelected) {
            return new PanelStyle(false, false, false, true);
        }
        if (level == 0) {
            return new PanelStyle(true, true, true, true);
        } else if (level == 1) {
            float ratio = (float) App.screenHeight / App.screenWidth;
            if (ratio > 1.8f) {
                return new PanelStyle(false, false, false, true);
            }
            Application application = ActivityTracker.getInstance().getApplication();
            int navHeight = NavigationUtils.getNavigationBarHeight(application);
            int bottomBarHeight = DensityUtils.dp2px(application, 137F);
            float yOff = App.screenHeight - App.screenWidth * 4 / 3F - (bottomBarHeight + navHeight);
            if (yOff >= - DensityUtils.dp2px(application, 8F)) {
                return new PanelStyle(true, false, false, true);
            } else {
                if (ratio <= 4 / 3F) {
                    return new PanelStyle(true, true, true, true);
                } else {
                    return new PanelStyle(false, true, false, true);
                }
            }
        } else {
            return new PanelStyle(false, false, false, true);
        }
    }

    public static void applyToTags(View view, PanelStyle style, TagExplainer explainer) {
        if (view == null) return;
        final Object tag = view.getTag();
        // An "ignore" tag skips both the view and its whole subtree.
        if ("ignore".equals(tag)) return;
        // The parent is handled before its children, depth first. With a null explainer the tree
        // is still walked, but nothing is applied.
        if (tag != null && explainer != null) explainer.explainTag(style, tag, view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToTags(group.getChildAt(i), style, explainer);
            }
        }
    }
}
