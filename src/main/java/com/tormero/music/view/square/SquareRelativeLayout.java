/*
 * Forces a RelativeLayout's size through a SquareMeasurer chosen from XML attributes, then lays
 * out its children within that exact size. Without a measurer it measures like a plain
 * RelativeLayout.
 */
package com.tormero.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tormero.library.ui.R;

public class SquareRelativeLayout extends RelativeLayout {

    private SquareFactory.SquareMeasurer mSquare;

    /**
     * Leaves the measurer null, so sizing is normal unless setSquare is called.
     */
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a;

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
            int flag = a.getInt(R.styleable.SquareRelativeLayout_flag, 0);
            float ratio = SquareFactory.parseRatio(a.getString(R.styleable.SquareRelativeLayout_ratio));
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
            // Recording the parent's sizes first lets the measurer read them from getMeasuredWidth
            // and getMeasuredHeight.
            setMeasuredDimension(widthSpecSize, heightSpecSize);

            int[] dimen = mSquare.measure(getMeasuredWidth(), getMeasuredHeight());
            // Passing the exact specs to RelativeLayout sizes its children against the
            // proportional box instead of the original constraints.
            super.onMeasure(dimen[0], dimen[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setSquare(SquareFactory.SquareMeasurer mSquare) {
        this.mSquare = mSquare;
    }
}
