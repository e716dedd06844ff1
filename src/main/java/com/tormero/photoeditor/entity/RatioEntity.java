package com.tormero.photoeditor.entity;

import android.content.Context;

import com.tormero.photoeditor.utils.EditorConfigs;

/**
 * An aspect ratio choice: its place in the list, label, icon and width:height. Width 0 means
 * none (free) and a negative width means the picture's own ratio.
 */
public class RatioEntity {
    private final int position;
    private final String ratioName;
    private final int drawableId;
    private float width;
    private float height;

    public RatioEntity(int position, String ratioName, int drawableId, float width, float height) {
        this.position = position;
        this.ratioName = ratioName;
        this.drawableId = drawableId;
        this.width = width;
        this.height = height;
    }

    /** The entry of EditorConfigs.getRatios at the given position. */
    public static RatioEntity getRatioEntity(Context context, int position) {
        for (RatioEntity entity : EditorConfigs.getRatios(context)) {
            if (entity.getPosition() == position) {
                return entity;
            }
        }
        return null;
    }

    public int getPosition() {
        return position;
    }

    public String getRatioName() {
        return ratioName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return position == ((RatioEntity) o).position;
    }

    @Override
    public int hashCode() {
        return position;
    }
}
