/*
 * Keeps the state of one channel's tone curve: its ordered control dots, a drawable path and a
 * 256-entry lookup table derived from the dots. CurveView edits the list returned by getDots
 * directly and builds the path itself, then calls updateLookupTable, which copies the dots into a
 * CubicSpline and samples it once per input level. The table array is created once and rewritten
 * in place, so callers holding it see each update.
 */
package com.tormero.photoeditor.view.editor.curve;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ColorAdjustHelper {
    private ChannelType channel;
    private int color;
    private Path curvePath;
    /**
     * Maps each input level 0..255 to an output level; with the default dots it is the identity,
     * e.g. entry 100 holds 100.
     */
    private float[] lookupTable = new float[256];
    /**
     * Kept in ascending x order by CurveView; updateLookupTable reads its first and last entries,
     * so it needs at least one dot.
     */
    private List<AdjustDot> dots = new ArrayList<>();
    private CubicSpline spline;

    public ColorAdjustHelper(ChannelType channel) {
        this.channel = channel;
        switch (channel) {
            case RGB:
                color = 0xffebe9e5;
                break;
            case R:
                color = 0xffff0000;
                break;
            case G:
                color = 0xff00ff00;
                break;
            case B:
                color = 0xff0000ff;
                break;
        }
        curvePath = new Path();
        spline = new CubicSpline();

        // reset fills the dots before the table is built, because the table's ends are read from
        // the first and last dots.
        reset();
        updateLookupTable();
    }

    public void updateLookupTable() {
        // The spline holds its own copy of the points, rebuilt from scratch on each call; it sorts
        // that copy, not the dots list, and its arrays hold at most 50 points.
        spline.pointCount = 0;
        for (AdjustDot adjustDot : dots) {
            spline.points[spline.pointCount][0] = adjustDot.getPixelX();
            spline.points[spline.pointCount][1] = adjustDot.getPixelY();
            spline.pointCount++;
        }
        // 用样条插值填充256项查找表
        for (int i = 0; i < lookupTable.length; i++) {
            // Both ends come straight from the first and last dots' y, because interpolate returns
            // its input unchanged for 0 and 255.
            if (i == 0) {
                lookupTable[i] = dots.get(0).getPixelY();
            } else if (i == 255) {
                lookupTable[i] = dots.get(dots.size() - 1).getPixelY();
            } else if (spline.interpolate(i) < 0) {
                // Spline overshoot outside 0..255 is clamped to the nearest bound.
                lookupTable[i] = 0;
            } else if (spline.interpolate(i) > 255) {
                lookupTable[i] = 255;
            } else {
                // In-range values are truncated toward zero, e.g. 127.8 becomes 127.
                lookupTable[i] = (float) ((int) spline.interpolate(i));
            }
        }
    }

    public int getColor() {
        return color;
    }

    public Path getCurvePath() {
        return curvePath;
    }

    public float[] getLookupTable() {
        return lookupTable;
    }

    public List<AdjustDot> getDots() {
        return dots;
    }

    public void reset() {
        dots.clear();
        dots.add(new AdjustDot(0, 0));
        dots.add(new AdjustDot(255, 255));
    }

    public boolean isDefault() {
        // True only for exactly the two starting dots (0,0) and (255,255); any added dot or moved
        // endpoint makes it false.
        return (dots.size() == 2)
                && (dots.get(0).getPixelX() == 0 && dots.get(0).getPixelY() == 0)
                && (dots.get(1).getPixelX() == 255 && dots.get(1).getPixelY() == 255);
    }
}
