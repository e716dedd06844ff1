package com.tormero.gallery.view.square;

/**
 * Width to height ratio for a SquareFrameLayout: height = width * heightRatio / widthRatio.
 */
public class SquareSpec {

    public final float widthRatio;
    public final float heightRatio;

    private SquareSpec(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public static SquareSpec create(float widthRatio, float heightRatio) {
        return new SquareSpec(widthRatio, heightRatio);
    }
}
