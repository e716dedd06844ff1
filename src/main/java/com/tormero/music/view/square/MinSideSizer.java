/*
 * Produces a square whose side is the smaller available dimension times the ratio; a ratio of zero
 * or below is replaced by 1.
 */
package com.tormero.music.view.square;

import android.view.View;

public class MinSideSizer implements SquareFactory.SquareMeasurer {
    private float ratio;

    public MinSideSizer(float ratio) {
        if(ratio <= 0) {
            ratio = 1;
        }
        this.ratio = ratio;
    }

    @Override
    public int[] measure(int widthSpecSize, int heightSpecSize) {
        // Example: 300 by 200 with ratio 1.5 gives a 300 by 300 square.
        int side = (int) (Math.min(widthSpecSize, heightSpecSize) * ratio);
        int sideSpec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        int[] result = {sideSpec, sideSpec};
        return result;
    }
}
