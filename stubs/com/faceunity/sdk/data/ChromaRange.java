/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.data;

public class ChromaRange {
    private final double rangeMin;
    private final double rangeMax;

    public ChromaRange(double rangeMin, double rangeMax) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }

    public double getRangeMin() {
        return rangeMin;
    }

    public double getRangeMax() {
        return rangeMax;
    }
}
