/*
 * Clips a frame layout's drawing to a rounded rectangle. Radii come from XML attributes or
 * setRadiusArray and are kept in an eight-value array. onSizeChanged and setRadiusArray rebuild a
 * path from the current size and those radii, and draw clips to that path whenever it is
 * non-empty. The path stays empty until the view has a positive size and at least one radius above
 * zero, so until then the view draws unclipped.
 */
package com.tormero.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lb.library.translucent.TranslucentBarFrameLayout;
import com.tormero.library.ui.R;

import java.util.Arrays;

public class CornerFrameLayout extends TranslucentBarFrameLayout {
    /**
     * Radii in Path.addRoundRect order: x and y pairs for top-left, top-right, bottom-right and
     * bottom-left.
     */
    private final float[] mRadiusArray = new float[8];
    private final Path mPath = new Path();

    public CornerFrameLayout(Context context) {
        super(context);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout);

            // A single radius attribute takes precedence over the four per-corner attributes.
            if (a.hasValue(R.styleable.CornerFrameLayout_radius)) {
                float radius = a.getDimension(R.styleable.CornerFrameLayout_radius, 0);
                Arrays.fill(mRadiusArray, radius);
            } else {
                float topCorner = a.getDimension(R.styleable.CornerFrameLayout_topLeftRadius, 0);
                float rightCorner = a.getDimension(R.styleable.CornerFrameLayout_topRightRadius, 0);
                float bottomCorner = a.getDimension(R.styleable.CornerFrameLayout_bottomLeftRadius, 0);
                float leftCorner = a.getDimension(R.styleable.CornerFrameLayout_bottomRightRadius, 0);

                // Each corner gets equal x and y radii. leftCorner, read from bottomRightRadius,
                // fills slots 4-5, and bottomCorner, read from bottomLeftRadius, fills slots 6-7.
                mRadiusArray[0] = mRadiusArray[1] = topCorner;
                mRadiusArray[2] = mRadiusArray[3] = rightCorner;
                mRadiusArray[4] = mRadiusArray[5] = leftCorner;
                mRadiusArray[6] = mRadiusArray[7] = bottomCorner;
            }

            a.recycle();
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void calculateRoundPath(int width, int height) {
        // Resetting first means a zero size or all-zero radii leave an empty path, which turns
        // clipping off in draw.
        mPath.reset();
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean hasCorner = false;
        for (float f : mRadiusArray) {
            if (f > 0) {
                hasCorner = true;
                break;
            }
        }
        if (hasCorner) {
            RectF rect = new RectF(0, 0, width, height);
            mPath.addRoundRect(rect, mRadiusArray, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The value -1 marks that nothing was saved, so restoreToCount only runs after a matching
        // save.
        int saveCount = -1;
        if (!mPath.isEmpty()) {
            saveCount = canvas.save();
            canvas.clipPath(mPath);
        }
        super.draw(canvas);
        if (saveCount != -1) {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateRoundPath(w, h);
    }

    public void setRadiusArray(float[] radiusArray) {
        // Exactly eight values are copied, so the argument needs at least eight; later changes to
        // the caller's array do not reach the view.
        System.arraycopy(radiusArray, 0, mRadiusArray, 0, mRadiusArray.length);
        calculateRoundPath(getWidth(), getHeight());
        postInvalidate();
    }
}
