/*
 * Returns exact specs that keep the measured width and set height to width times the ratio,
 * truncated, with a non-positive ratio read as 1; width 300 at ratio 0.5 gives height 150.
 */
package com.tormero.photoeditor.view.square;

import android.view.View;

public class WidthRatioSizer implements SquareSizerFactory.SquareSizer {

    private final float ratio;

    public WidthRatioSizer(float ratio) {
        this.ratio = ratio <= 0 ? 1F : ratio;
    }

    @Override
    public int[] getMeasureSpecs(int measuredWidth, int measuredHeight) {
        return new int[] {
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)(measuredWidth * ratio), View.MeasureSpec.EXACTLY)
        };
    }
}
