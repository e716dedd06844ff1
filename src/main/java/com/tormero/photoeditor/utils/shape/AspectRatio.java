/*
 * Immutable width-to-height pair; ShapePathFactory returns 1 by 1 for every type.
 */
package com.tormero.photoeditor.utils.shape;

/**
 * Width to height of a shape.
 */
public class AspectRatio {
    private final float width;
    private final float height;

    public AspectRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
