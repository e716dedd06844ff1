package com.tormero.photoeditor.view.collage.template;

/**
 * A decorative shape laid over a collage template: its shape type, fill colour ("#AARRGGBB") and
 * rectangle as fractions of the collage area.
 */
public class ShapeInfo {
    private int type;
    private String color;
    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * A shape without a colour is filled white.
     */
    public void init() {
        if (color == null) {
            color = "#FFFFFFFF";
        }
    }

    public int getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
