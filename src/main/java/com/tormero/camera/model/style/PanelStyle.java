/*
 * Visual settings for a camera panel: whether the top, bottom and side areas are visible, and a
 * dark-mode flag. The text, shadow, highlight, side and scrim colours are derived from these.
 * StyleFactory builds instances, and StyleFactory.applyToTags passes one to a TagExplainer for
 * each tagged view. equals and hashCode cover only the three visibility flags and the background
 * colour, so styles that differ in darkMode or level compare equal.
 */
package com.tormero.camera.model.style;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;

public class PanelStyle {
    private int backgroundColor;
    private int level;
    private boolean topVisible;
    private boolean bottomVisible;
    private boolean sideVisible;
    private boolean darkMode;

    public PanelStyle(boolean topVisible, boolean bottomVisible, boolean sideVisible, boolean darkMode) {
        this.topVisible = topVisible;
        this.bottomVisible = bottomVisible;
        this.sideVisible = sideVisible;
        this.darkMode = darkMode;
        // The background colour is the same opaque pink in both constructors, and no setter
        // changes it.
        backgroundColor = 0xFFFF75A0;
    }

    /**
     * The visibility flags are left false here. Callers such as StyleFactory.forIndex set them
     * afterwards.
     */
    public PanelStyle(boolean darkMode) {
        this.darkMode = darkMode;
        backgroundColor = 0xFFFF75A0;
    }

    public int getSideColor(){
        // The side colour is transparent when the side area is visible and opaque white when it is
        // hidden.
        return sideVisible ? Color.TRANSPARENT : Color.WHITE;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTopVisible(boolean topVisible) {
        this.topVisible = topVisible;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The overlayType argument is separate from the stored level field. The sticker overlay gets
     * one scrim whatever the mode; any other overlay depends on darkMode and bottomVisible.
     */
    public Drawable getScrimDrawable(int overlayType) {
        switch (overlayType) {
            case BottomOverlayManager.OVERLAY_TYPE_STICKER:
                return new ColorDrawable(0x66000000);
            default:
                if (darkMode) {
                    return new ColorDrawable(bottomVisible ? 0x4d000000 : 0xFFFFFFFF);
                } else {
                    return new ColorDrawable(0x4d000000);
                }
        }
    }

    public void setBottomVisible(boolean bottomVisible) {
        this.bottomVisible = bottomVisible;
    }

    public void setSideVisible(boolean sideVisible) {
        this.sideVisible = sideVisible;
    }

    public boolean isTopVisible() {
        return topVisible;
    }

    public int getTextColor(boolean selected) {
        // In dark mode the text is white when selected and an opaque slate grey otherwise. Outside
        // dark mode it is white either way.
        return darkMode ? selected ? 0xFFFFFFFF : 0xFF3A404E : 0xFFFFFFFF;
    }

    public boolean isSideVisible() {
        return sideVisible;
    }

    public int getShadowColor(boolean selected) {
        // The alpha byte gives the strength: 0xB3 is about 70% white and 0x8A is about 54% black.
        return darkMode ? selected ? 0xB3FFFFFF : 0x8A000000 : 0xB3FFFFFF;
    }

    public boolean isBottomVisible() {
        return bottomVisible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        PanelStyle other = (PanelStyle) obj;
        // darkMode and level are not compared, which matches hashCode below.
        return this.topVisible == other.topVisible
                && this.bottomVisible == other.bottomVisible
                && this.sideVisible == other.sideVisible
                && this.backgroundColor == other.backgroundColor;
    }

    @Override
    public int hashCode() {
        int result = backgroundColor;
        result = 31 * result + (topVisible ? 1 : 0);
        result = 31 * result + (bottomVisible ? 1 : 0);
        result = 31 * result + (sideVisible ? 1 : 0);
        return result;
    }

    public int getHighlightColor(boolean selected) {
        // About 10% alpha in each case: black only for a selected dark-mode style, white for
        // everything else.
        return darkMode ? selected ? 0x1A000000 : 0x1affffff : 0x1affffff;
    }
}
