/*
 * A CardView whose size comes from a sizer built from its XML attributes, so it can be kept square
 * or at a set width-to-height ratio.
 */
package com.tormero.photoeditor.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

    private final SquareSizerFactory.SquareSizer square;

    public SquareCardView(Context context) {
        this(context, null);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        square = SquareSizerFactory.createFromAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square != null) {
            // This first call only records the offered size so the sizer can read it:
            // getDefaultSize with a minimum of 0 yields the spec size for EXACTLY and AT_MOST, and
            // 0 for UNSPECIFIED. The sizer's exact specs then drive the real CardView measure and
            // its children.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            int[] measuredDimension = square.getMeasureSpecs(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(measuredDimension[0], measuredDimension[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
