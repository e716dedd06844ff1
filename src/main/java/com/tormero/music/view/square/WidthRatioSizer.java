/*
 * Sizes a view from its width: the height becomes the width times the ratio, and both sides are
 * made exact. Ratios of zero or below fall back to 1, the ratio SquareFactory.createDefault uses.
 */
package com.tormero.music.view.square;

import android.view.View;

public class WidthRatioSizer implements SquareFactory.SquareMeasurer {
    private float ratio;

    public WidthRatioSizer(float ratio) {
        if (ratio <= 0) {
            ratio = 1f;
        }
        this.ratio = ratio;
    }

    @Override
    public int[] measure(int widthSpecSize, int heightSpecSize) {
        // Example: width 300 and ratio 0.75 give height 225.
        int height = (int) (widthSpecSize * ratio);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        int[] result = {widthSpec, heightSpec};
        return result;
    }
}
