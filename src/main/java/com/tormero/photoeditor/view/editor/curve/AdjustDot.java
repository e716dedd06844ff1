/*
 * Holds one curve control point as a pair of integers in curve value space; CurveView keeps both
 * values within 0 to 255 and changes them in place while the dot is dragged.
 */
package com.tormero.photoeditor.view.editor.curve;

/**
 * 调节点
 */
public class AdjustDot {
    private int pixelX;
    private int pixelY;

    public AdjustDot(int pixelX, int pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public int getPixelX() {
        return pixelX;
    }

    public void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    @Override
    public String toString() {
        return "AdjustDot{x=" + pixelX + ", y=" + pixelY + "}";
    }

}
