package com.tormero.photoeditor.view.collage.template;

/**
 * One photo cell of a collage template: its shape type and its rectangle as fractions (0 to 1)
 * of the collage area. init() works out which edges lie inside the collage; only those can be
 * dragged, and only on rectangular cells.
 */
public class LayoutInfo {
    private static final float EDGE = 0.001f;

    private int type;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private transient boolean canLeftAdjust;
    private transient boolean canTopAdjust;
    private transient boolean canRightAdjust;
    private transient boolean canBottomAdjust;

    public void init() {
        boolean rect = type == 0;
        canLeftAdjust = rect && left > EDGE;
        canTopAdjust = rect && top > EDGE;
        canRightAdjust = rect && right < 1 - EDGE;
        canBottomAdjust = rect && bottom < 1 - EDGE;
    }

    public int getType() {
        return type;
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

    public boolean isCanLeftAdjust() {
        return canLeftAdjust;
    }

    public boolean isCanTopAdjust() {
        return canTopAdjust;
    }

    public boolean isCanRightAdjust() {
        return canRightAdjust;
    }

    public boolean isCanBottomAdjust() {
        return canBottomAdjust;
    }
}
