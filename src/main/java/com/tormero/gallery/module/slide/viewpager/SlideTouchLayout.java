package com.tormero.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.gallery.activity.PhotoPreviewActivity;

/**
 * A LinearLayout which stops the slide show of its {@link PhotoPreviewActivity} when it is touched.
 */
public class SlideTouchLayout extends LinearLayout {
    // Whether the slide show has been stopped since the layout was last made visible
    private boolean hasCallStop;

    /**
     * Inflation from code; the context must be a PhotoPreviewActivity, because touches cast it to
     * one.
     */
    public SlideTouchLayout(Context context) {
        super(context);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first event of any kind after the layout becomes visible stops the slide show.
        // The event is still passed on to the children.
        if (!hasCallStop) {
            ((PhotoPreviewActivity) getContext()).stopSlide();
            hasCallStop = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible re-arms the stop. Hiding leaves the flag set.
        if (visibility == View.VISIBLE)
            hasCallStop = false;
        super.setVisibility(visibility);
    }
}
