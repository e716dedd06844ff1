/*
 * FrameLayout that reports its new width and height to an optional listener whenever the layout
 * system resizes it.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EditFrameLayout extends FrameLayout {

    private OnViewSizeChangeListener onViewSizeChangeListener;

    public EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Forwards a size only when at least one dimension differs from the previous one.
        if (w != oldw || h != oldh) {
            if (onViewSizeChangeListener != null) {
                onViewSizeChangeListener.onViewSizeChanged(w, h);
            }
        }
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener l) {
        this.onViewSizeChangeListener = l;
    }

    public interface OnViewSizeChangeListener {
        void onViewSizeChanged(int viewWidth, int viewHeight);
    }
}
