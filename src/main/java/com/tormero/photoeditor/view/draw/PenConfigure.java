/*
 * Mutable settings read by DrawView: zoom limits, brush and effect width ranges, a 0–100 progress
 * value, color and opacity. Setters return this for chaining, and both widths are interpolated
 * from progress on each read rather than stored.
 */
package com.tormero.photoeditor.view.draw;

import android.graphics.Color;

public class PenConfigure {
    private float maxScale = 4.0f;
    private float minScale = 0.3f;
    private int brushMinWidth = 10;
    private int brushMaxWidth = 100;
    private int effectMinWidth = 100;
    private int effectMaxWidth = 200;
    /**
     * Percentage that positions getBrushWidth and getEffectWidth between their min and max; it is
     * not clamped, so values outside 0–100 extrapolate.
     */
    private int progress = 100;
    private int color = Color.WHITE;
    /**
     * Percent from 0 to 100; DrawView converts it to a 0–255 alpha.
     */
    private int opacity = 100;

    public PenConfigure() {
    }

    public float getMaxScale() {
        return maxScale;
    }

    public PenConfigure setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public PenConfigure setBrushMinWidth(int brushMinWidth) {
        this.brushMinWidth = brushMinWidth;
        return this;
    }

    public float getMinScale() {
        return minScale;
    }

    public PenConfigure setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public PenConfigure setBrushMaxWidth(int brushMaxWidth) {
        this.brushMaxWidth = brushMaxWidth;
        return this;
    }

    public float getBrushWidth() {
        // Linear from min at progress 0 to max at progress 100; with the defaults, progress 50
        // gives 10 + 90 * 0.5 = 55.
        return brushMinWidth + (brushMaxWidth - brushMinWidth) * progress / 100f;
    }

    public PenConfigure setEffectMinWidth(int effectMinWidth) {
        this.effectMinWidth = effectMinWidth;
        return this;
    }

    /**
     * Same interpolation over the effect range; with the defaults, progress 50 gives 100 + 100 *
     * 0.5 = 150.
     */
    public float getEffectWidth() {
        return effectMinWidth + (effectMaxWidth - effectMinWidth) * progress / 100f;
    }

    public PenConfigure setEffectMaxWidth(int effectMaxWidth) {
        this.effectMaxWidth = effectMaxWidth;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public PenConfigure setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public int getColor() {
        return color;
    }

    public PenConfigure setColor(int color) {
        this.color = color;
        return this;
    }

    public int getOpacity() {
        return opacity;
    }

    public PenConfigure setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }
}
