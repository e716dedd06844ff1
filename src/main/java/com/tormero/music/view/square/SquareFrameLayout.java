/*
 * Measures a FrameLayout through a SquareMeasurer so it keeps a width-to-height proportion. The
 * measurer comes from the XML flag and ratio attributes or from setSquare.
 */
package com.tormero.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormero.library.ui.R;

public class SquareFrameLayout extends FrameLayout {

    private SquareFactory.SquareMeasurer mSquare;

    /**
     * No measurer is set here, so onMeasure measures normally until setSquare supplies one.
     */
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a;

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
            int flag = a.getInt(R.styleable.SquareFrameLayout_flag, 0);
            float ratio = SquareFactory.parseRatio(a.getString(R.styleable.SquareFrameLayout_ratio));
            mSquare = SquareFactory.create(flag, ratio);
            a.recycle();
        } else {
            mSquare = SquareFactory.createDefault();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSquare != null) {
            int widthSpecSize = getDefaultSize(0, widthMeasureSpec);
            int heightSpecSize = getDefaultSize(0, heightMeasureSpec);
            // Stores the raw spec sizes so the measurer can read them back through
            // getMeasuredWidth and getMeasuredHeight.
            setMeasuredDimension(widthSpecSize, heightSpecSize);

            int[] dimen = mSquare.measure(getMeasuredWidth(), getMeasuredHeight());
            // The measurer's exact specs replace the parent's. For example, the default measurer
            // turns a 400-wide AT_MOST spec into a 400 by 400 frame.
            super.onMeasure(dimen[0], dimen[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass, since this method does not request layout; passing
     * null restores normal measuring.
     */
    public void setSquare(SquareFactory.SquareMeasurer mSquare) {
        this.mSquare = mSquare;
    }
}
