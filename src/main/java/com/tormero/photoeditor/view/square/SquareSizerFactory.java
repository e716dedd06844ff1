/*
 * Builds the sizing strategy for the square views from their XML attributes: squareType 0 selects
 * width-driven sizing, 1 height-driven sizing and any other value the density-scaled square, each
 * given squareRatio. With no attributes it uses type 0 and ratio 1, so the view keeps its width
 * and becomes square.
 */
package com.tormero.photoeditor.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tormero.photoeditor.AppResources;

public class SquareSizerFactory {

    public static SquareSizerFactory.SquareSizer createFromAttributes(Context context, AttributeSet attrs) {
        int type = 0;
        float ratio = 1F;
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.SquareView);
            type = styledAttributes.getInt(AppResources.Styleable.SquareView_squareType, 0);
            ratio = styledAttributes.getFloat(AppResources.Styleable.SquareView_squareRatio, 1F);
            // Recycling the TypedArray returns it for reuse, so it must not be read after this
            // point.
            styledAttributes.recycle();
        }
        return createByType(type, ratio);
    }

    private static SquareSizerFactory.SquareSizer createByType(int type, float ratio) {
        return type == 0 ? new WidthRatioSizer(ratio) : (type == 1 ? new HeightRatioSizer(ratio)
                : new DensityScaledSizer(ratio));
    }

    public interface SquareSizer {

        /**
         * Returns two EXACTLY measure specs, width first and height second, which callers pass
         * straight to super.onMeasure.
         */
        int[] getMeasureSpecs(int measuredWidth, int measuredHeight);
    }
}
