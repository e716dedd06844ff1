/*
 * Sizes a view from its height: the width becomes the height times the ratio, and both sides are
 * made exact. A ratio of zero or below is treated as 1.
 */
package com.tormero.music.view.square;

import android.view.View;

public class HeightRatioSizer implements SquareFactory.SquareMeasurer {
    private float ratio;

    public HeightRatioSizer(float ratio) {
        if (ratio <= 0) {
            ratio = 1f;
        }
        this.ratio = ratio;
    }

    @Override
    public int[] measure(int widthSpecSize, int heightSpecSize) {
        // Example: height 200 and ratio 0.5 give width 100; the cast truncates any fraction.
        int width = (int) (heightSpecSize * ratio);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
        int[] result = {widthSpec, heightSpec};
        return result;
    }
}
