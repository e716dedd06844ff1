/*
 * A FrameLayout that lets a sizer chosen by XML attributes fix its measured size, giving a square
 * or a fixed ratio between width and height.
 */
package com.tormero.photoeditor.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    private final SquareSizerFactory.SquareSizer square;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        square = SquareSizerFactory.createFromAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square != null) {
            // getDefaultSize with minimum 0 stores the spec size for EXACTLY or AT_MOST and 0 when
            // unspecified; this provisional size only feeds the sizer, whose exact specs are then
            // passed to FrameLayout so the children are laid out in the final box.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            int[] measuredDimension = square.getMeasureSpecs(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(measuredDimension[0], measuredDimension[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
