/*
 * Shrinks a bound view so that it fits this layout's height. Each time its own size changes and
 * the bound view has already been sized, it sets the bound view's uniform scale to h divided by
 * the bound view's height if that view is taller, and otherwise to 1. Nothing happens until
 * bindView has been called.
 */
package com.tormero.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollageSpaceView extends FrameLayout {

    /**
     * View whose scale is adjusted; it stays null until bindView.
     */
    private FrameLayout collageParentView;

    public CollageSpaceView(Context context) {
        super(context);
    }

    public CollageSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindView(FrameLayout collageParentView) {
        this.collageParentView = collageParentView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (collageParentView == null) {
            return;
        }
        // Skips when the size did not change, or when the bound view has no size yet, which also
        // avoids dividing by zero.
        if ((w != oldw || h != oldh) &&
                collageParentView.getWidth() != 0 &&
                collageParentView.getHeight() != 0) {
            float scale = 1.0f;
            // Only height is compared; for example, h 800 with a 1000px bound view gives scale
            // 0.8.
            if (collageParentView.getHeight() > h) {
                scale = 1.0f * h / collageParentView.getHeight();
            }
            // A scale of 1 is still set, which undoes an earlier shrink once there is room again.
            collageParentView.setScaleX(scale);
            collageParentView.setScaleY(scale);
        }
    }
}
