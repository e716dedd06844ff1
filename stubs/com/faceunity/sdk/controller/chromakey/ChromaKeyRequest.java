/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.controller.chromakey;

public final class ChromaKeyRequest {
    public final double sampleRange;
    public final double rangeMin;
    public final double rangeMax;

    public ChromaKeyRequest(double sampleRange, double rangeMin, double rangeMax) {
        this.sampleRange = sampleRange;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }
}
