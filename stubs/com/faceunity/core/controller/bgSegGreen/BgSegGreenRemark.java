/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.controller.bgSegGreen;

public class BgSegGreenRemark {
    private final double scale;
    private final double centerX;
    private final double centerY;

    public BgSegGreenRemark(double scale, double centerX, double centerY) {
        this.scale = scale;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public double getScale() {
        return scale;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }
}
