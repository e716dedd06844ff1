/*
 * Describes one popup row: a string resource id or literal text, plus the tick, arrow and enabled
 * flags that ListPopup reads to style a row and decide whether it responds to taps. Items are
 * built only through the static factories, and the enabled flag is the only one that can change
 * afterwards.
 */
package com.tormero.gallery.popup;

/**
 * 弹出菜单的列表项
 * 
 */
public class MenuItem {

    private int resId;
    private boolean disabled;
    private boolean checked;
    /**
     * Defaults to true. A row that is not enabled is drawn at half alpha and ignores taps.
     */
    private boolean enabled = true;
    private boolean hasArrow;
    private String text;

    public static MenuItem create(int resId) {
        return createWithText(resId, null);
    }

    /**
     * When text is non-empty, ListPopup shows the text and resId serves only as an identifier;
     * PopupItems passes plain numbers such as column counts here.
     */
    public static MenuItem createWithText(int resId, String text) {
        MenuItem menuItem = new MenuItem();
        menuItem.resId = resId;
        menuItem.text = text;
        return menuItem;
    }

    public static MenuItem createWithArrow(int resId) {
        MenuItem item = create(resId);
        item.hasArrow = true;
        return item;
    }

    public static MenuItem createWithHook(int resId) {
        return createWithHookAndText(resId, null);
    }

    public static MenuItem createWithHookAndText(int resId, String text) {
        MenuItem menuItem = createWithText(resId, text);
        menuItem.checked = true;
        return menuItem;
    }

    public int getResId() {
        return resId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
