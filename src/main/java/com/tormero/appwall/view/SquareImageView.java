/*
 * ImageView whose height can be forced to follow its width by a ratio. When the ratio is positive,
 * onMeasure replaces the height spec with an exact height; otherwise measuring is left unchanged.
 * The default ratio disables the behavior, so the view is square only with a ratio of 1.
 */
package com.tormero.appwall.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    /**
     * A non-positive value, including this default, keeps normal measuring.
     */
    private float mRatio = -1F;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int boundHeightMeasureSpec;
        if (mRatio > 0F) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example a 300 px width and a ratio of 0.5 give an exact height of 150; fractions
            // are truncated.
            int height = (int) (width * mRatio);
            boundHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(
                            height, MeasureSpec.EXACTLY
                    );
        } else {
            boundHeightMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, boundHeightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // Does not request a layout itself, so the new ratio applies at the next measure pass.
        mRatio = ratio;
    }
}
