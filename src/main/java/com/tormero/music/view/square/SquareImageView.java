/*
 * Measures an image view through a SquareMeasurer built from its flag and ratio attributes, so the
 * view keeps a fixed proportion regardless of the image.
 */
package com.tormero.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tormero.library.ui.R;

public class SquareImageView extends AppCompatImageView {

    private SquareFactory.SquareMeasurer mSquare;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a;
        // Without attributes, the default measurer makes the height equal the width.
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
            int flag = a.getInt(R.styleable.SquareImageView_flag, 0);
            float ratio = SquareFactory.parseRatio(a.getString(R.styleable.SquareImageView_ratio));
            mSquare = SquareFactory.create(flag, ratio);
            a.recycle();
        } else {
            mSquare = SquareFactory.createDefault();
        }
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Views built without attributes have no measurer
        if (mSquare == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Under an UNSPECIFIED spec the size read here is 0, so the measurer receives 0 for that
        // side.
        int widthSpecSize = getDefaultSize(0, widthMeasureSpec);
        int heightSpecSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);

        int[] dimen = mSquare.measure(getMeasuredWidth(), getMeasuredHeight());
        // Example: specs of 360 by 500 with flag 2 and ratio "50%" give a 180 by 180 view.
        super.onMeasure(dimen[0], dimen[1]);
    }

    /**
     * A new measurer only affects later measure passes.
     */
    public void setSquare(SquareFactory.SquareMeasurer mSquare) {
        this.mSquare = mSquare;
    }
}
