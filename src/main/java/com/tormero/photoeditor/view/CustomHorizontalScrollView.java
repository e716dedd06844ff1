package com.tormero.photoeditor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Tool bar scroller. The editors jump to the end and then scroll back to the start over a
 * second, which shows the user that the bar holds more tools than fit.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToEnd() {
        int end = getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth()) : 0;
        scrollTo(end, 0);
    }

    public void scrollToStart() {
        scrollTo(0, 0);
    }

    /**
     * Animates the scroll back to the start over duration milliseconds.
     */
    public void scrollToStart(long duration) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), 0).setDuration(duration).start();
    }
}
