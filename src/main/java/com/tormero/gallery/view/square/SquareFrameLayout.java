/*
 * Makes the layout's height follow its measured width through a SquareSpec ratio; setSquare
 * re-measures with a new ratio.
 */
package com.tormero.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width by a SquareSpec (square by default).
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareSpec square = SquareSpec.create(1, 1);

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareSpec square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With width 300 and SquareSpec.create(4, 3), the height is 300 * 3 / 4 = 225, and the
        // cast drops any fraction.
        int height = (int) (width * square.heightRatio / square.widthRatio);
        // EXACTLY replaces whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
