/*
 * Measures a view as an exact square taken from its shorter measured side, shrunk by a factor
 * picked from the value DensityUtils.dpToPx returns for that side.
 */
package com.tormero.photoeditor.view.square;

import android.app.Application;
import android.view.View;

import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;

public class DensityScaledSizer implements SquareSizerFactory.SquareSizer {

    private final float ratio;

    DensityScaledSizer(float ratio) {
        // A non-positive ratio is replaced by 1, so the large-size case cannot collapse or flip
        // the size.
        this.ratio = ratio <= 0 ? 1 : ratio;
    }

    @Override
    public int[] getMeasureSpecs(int measuredWidth, int measuredHeight) {
        // square side from the shorter dimension; small sizes use a fixed scale instead of the ratio
        int size = Math.min(measuredWidth, measuredHeight);
        Application application =ActivityTracker.getInstance().getApplication();
        int densityDip = DensityUtils.dpToPx(application, (float) size);
        // Below 240 gives 0.95, 240 to 299 gives 0.80, otherwise ratio; if that value is 250 for a
        // side of 200, the square becomes 160.
        float scale = densityDip < 240 ? 0.95f : (densityDip < 300 ? 0.80f : ratio);
        int scaledSize = (int) (size * scale);
        return new int[] {
                View.MeasureSpec.makeMeasureSpec(scaledSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(scaledSize, View.MeasureSpec.EXACTLY)
        };
    }
}
