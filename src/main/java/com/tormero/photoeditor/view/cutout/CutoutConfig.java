/*
 * Holds the cutout editor's settings in plain fields with chained setters: pinch-zoom limits that
 * CutoutView checks on each zoom step, and pen size and feather, each worked out on read by
 * placing a 0-100 progress value on a straight line between a minimum and a maximum.
 */
package com.tormero.photoeditor.view.cutout;

/**
 * Pen size and feather (the degree of the editors' sliders) are picked by a 0-100 progress between
 * min and max. The scale bounds limit pinch zoom in CutoutView.
 */
public class CutoutConfig {

    /**
     * Limits on the total scale read from the view's user matrix; each pinch step is clamped so
     * the result stays inside them.
     */
    private float maxScale = 4;
    private float minScale = 0.3f;
    private int minSize = 10;
    private int maxSize = 100;
    /**
     * Progress values are percentages along the min-max range and are not clamped here.
     */
    private int sizeProgress = 50;
    private int minFeather = 0;
    private int maxFeather = 50;
    private int featherProgress = 50;

    public float getMaxScale() {
        return maxScale;
    }

    public CutoutConfig setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public CutoutConfig setMinPenSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    public float getMinScale() {
        return minScale;
    }

    public CutoutConfig setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public CutoutConfig setMaxPenSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public float getPenSize() {
        // Linear interpolation: with the defaults 10 and 100 and progress 50 this gives 10 + 90 *
        // 50 / 100 = 55.
        return minSize + (maxSize - minSize) * sizeProgress / 100f;
    }

    public CutoutConfig setPenSizeProgress(int progress) {
        this.sizeProgress = progress;
        return this;
    }

    public float getFeather() {
        // Same mapping as pen size; the defaults give 0 + 50 * 50 / 100 = 25.
        return minFeather + (maxFeather - minFeather) * featherProgress / 100f;
    }

    public CutoutConfig setMinDegree(int minFeather) {
        this.minFeather = minFeather;
        return this;
    }

    public CutoutConfig setMaxDegree(int maxFeather) {
        this.maxFeather = maxFeather;
        return this;
    }

    public CutoutConfig setDegreeProgress(int progress) {
        this.featherProgress = progress;
        return this;
    }

}
