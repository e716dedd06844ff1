package com.tormero.photoeditor.entity;

/**
 * A text colour preset: its thumbnail and the palette indexes of text, background, border and
 * shadow colour (-1 for none).
 */
public class TextColorConfig {
    private final int thumbResId;
    private final int textColorIndex;
    private final int bgColorIndex;
    private final int borderColorIndex;

    public TextColorConfig(int thumbResId, int textColorIndex, int bgColorIndex, int borderColorIndex) {
        this.thumbResId = thumbResId;
        this.textColorIndex = textColorIndex;
        this.bgColorIndex = bgColorIndex;
        this.borderColorIndex = borderColorIndex;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public int getBgColorIndex() {
        return bgColorIndex;
    }

    public int getBorderColorIndex() {
        return borderColorIndex;
    }

    public int getShadowColorIndex() {
        return -1;
    }
}
