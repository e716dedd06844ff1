/*
 * Adds proportional sizing to CornerFrameLayout's rounded clipping. A measurer chosen from the
 * flag and ratio attributes fixes the frame's size before its children are measured.
 */
package com.tormero.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tormero.library.ui.R;

public class SquareCornerFrameLayout extends CornerFrameLayout {

    private SquareFactory.SquareMeasurer mSquare;

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.SquareCornerFrameLayout);
            int flag = a.getInt(R.styleable.SquareCornerFrameLayout_flag, 0);
            float ratio = SquareFactory.parseRatio(a.getString(R.styleable.SquareCornerFrameLayout_ratio));
            mSquare = SquareFactory.create(flag, ratio);
            a.recycle();
        } else {
            mSquare = SquareFactory.createDefault();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSquare != null) {
            // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY specs and 0 for
            // UNSPECIFIED, and that is what the measurer receives.
            int widthSpecSize = getDefaultSize(0, widthMeasureSpec);
            int heightSpecSize = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(widthSpecSize, heightSpecSize);

            int[] dimen = mSquare.measure(getMeasuredWidth(), getMeasuredHeight());
            // Marks the view as needing layout again before the children are measured against the
            // new exact specs.
            forceLayout();
            super.onMeasure(dimen[0], dimen[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setSquare(SquareFactory.SquareMeasurer square) {
        this.mSquare = square;
    }
}
