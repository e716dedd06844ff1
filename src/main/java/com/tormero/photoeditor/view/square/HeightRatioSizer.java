/*
 * Returns exact specs that keep the measured height and set width to height times the ratio,
 * truncated, with a non-positive ratio read as 1; height 200 at ratio 1.5 gives width 300.
 */
package com.tormero.photoeditor.view.square;

import android.view.View;

public class HeightRatioSizer implements SquareSizerFactory.SquareSizer {

    private final float ratio;

    public HeightRatioSizer(float ratio) {
        this.ratio = ratio <= 0 ? 1F : ratio;
    }

    @Override
    public int[] getMeasureSpecs(int measuredWidth, int measuredHeight) {
        return new int[] {
                View.MeasureSpec.makeMeasureSpec((int) (measuredHeight * ratio), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
        };
    }
}
