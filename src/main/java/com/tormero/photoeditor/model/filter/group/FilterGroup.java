package com.tormero.photoeditor.model.filter.group;

/**
 * One entry of the filter set menu: title, short tag, icon and the colour that marks its items.
 */
public class FilterGroup {
    private final int name;
    private final String tag;
    private final int iconResId;
    private final int color;

    public FilterGroup(int name, String tag, int iconResId, int color) {
        this.name = name;
        this.tag = tag;
        this.iconResId = iconResId;
        this.color = color;
    }

    /** String resource of the title. */
    public int getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getColor() {
        return color;
    }
}
