/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.data;

public class ColorValue {
    private final double[] rgba;

    public ColorValue(double red, double green, double blue, double alpha) {
        this.rgba = new double[]{red, green, blue, alpha};
    }

    public double[] getKeyColor() {
        return rgba;
    }

    public double[] getLipColor() {
        return rgba;
    }
}
