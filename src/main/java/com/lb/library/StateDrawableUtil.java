/*
 * Shared state-spec arrays and builders for StateListDrawable and ColorStateList values. Both
 * types pick the first entry whose spec matches the current state. Each builder therefore adds
 * specific specs first and the empty spec, which matches any state, last; the reverse order would
 * let the default always win. Builders that return a drawable also set it to the empty state, so
 * it starts in its normal look.
 */
package com.lb.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableUtil {
    public static final int[] EMPTY_STATE = new int[0];
    public static final int[] STATE_PRESSED_ENABLED = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED_ENABLED = new int[] {android.R.attr.state_selected, android.R.attr.state_enabled};
    public static final int[] STATE_CHECKED_ENABLED = new int[] {android.R.attr.state_checked, android.R.attr.state_enabled};
    /**
     * A negative attribute id means that state must be off, so this spec matches any view that
     * isn't checked.
     */
    public static final int[] STATE_UNCHECKED = new int[] {-android.R.attr.state_checked};
    public static final int[] STATE_FOCUSED_ENABLED = new int[] {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = new int[] {-android.R.attr.state_enabled};
    public static final int[] STATE_ENABLED = new int[] {android.R.attr.state_enabled};

    public static Drawable createSolidStateDrawable(int backgroundColor, int backgroundPressedColor) {
        StateListDrawable states = new StateListDrawable();
        ColorDrawable pressed = new ColorDrawable(backgroundPressedColor);
        // Pressed alone isn't enough; the view must also be enabled. A disabled view that is
        // pressed shows the normal color.
        states.addState(STATE_PRESSED_ENABLED, pressed);
        ColorDrawable normal = new ColorDrawable(backgroundColor);
        states.addState(EMPTY_STATE, normal);
        states.setState(EMPTY_STATE);
        return states;
    }

    public static Drawable createRoundRectStateDrawable(int backgroundColor, int backgroundPressedColor, float cornerRadius) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setColor(backgroundColor);
        gdNormal.setCornerRadius(cornerRadius);
        GradientDrawable gdPressed = new GradientDrawable();
        gdPressed.setColor(backgroundPressedColor);
        gdPressed.setCornerRadius(cornerRadius);
        states.addState(STATE_PRESSED_ENABLED, gdPressed);
        states.addState(EMPTY_STATE, gdNormal);
        states.setState(EMPTY_STATE);
        return states;
    }

    /**
     * 摁下时使用 TRUE 状态实例，否则使用 FALSE 状态实例。
     */
    public static Drawable createStateDrawable(Drawable falseInstance, Drawable trueInstance) {
        StateListDrawable states = new StateListDrawable();
        states.addState(STATE_PRESSED_ENABLED, trueInstance);
        states.addState(EMPTY_STATE, falseInstance);
        states.setState(EMPTY_STATE);
        return states;
    }

    public static Drawable createStateDrawable(Drawable normalInstance, Drawable selectInstance, Drawable notEnableInstance) {
        StateListDrawable states = new StateListDrawable();
        // A null selected or disabled drawable gets no entry, which leaves that state to the
        // normal drawable. This variant reacts to selection, not to pressing.
        if (notEnableInstance != null) {
            states.addState(STATE_DISABLED, notEnableInstance);
        }
        if (selectInstance != null) {
            states.addState(STATE_SELECTED_ENABLED, selectInstance);
        }
        states.addState(EMPTY_STATE, normalInstance);
        states.setState(EMPTY_STATE);
        return states;
    }

    public static ColorStateList createTextColorStateList(int color, int pressedColor) {
        // pressedColor is used for the selected-and-enabled state, not for pressing; every other
        // state gets color.
        return new ColorStateList(new int[][] {STATE_SELECTED_ENABLED, EMPTY_STATE}, new int[] {pressedColor, color});
    }

    /**
     * 创建支持禁用状态功能的文本颜色列表。
     * 
     * @param enableColor
     *            开启状态时的颜色。
     * @param notEnableColor
     *            禁用状态时的颜色。
     */
    public static ColorStateList createEnabledDisabledColorStateList(int enableColor, int notEnableColor) {
        // Disabled is listed first, so any view that is enabled falls through to enableColor.
        return new ColorStateList(new int[][] {STATE_DISABLED, STATE_ENABLED}, new int[] {notEnableColor, enableColor});
    }
}
