/*
 * Scroller in which both startScroll overloads, when useFixedDuration is set, ignore the given or
 * default duration and use fixedDuration instead. Every scroll then lasts 1000 ms, whatever its
 * distance. SlideController swaps it into the ViewPager and turns the flag on when playback
 * starts. With the flag off it behaves as a plain Scroller.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A modified {@link Scroller} control the flip speed
 */
@SuppressWarnings("FieldCanBeLocal")
public class SpeedScroller extends Scroller {
    private int fixedDuration = 1000; // ms
    private boolean useFixedDuration;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setUseFixedDuration(boolean useFixed) {
        this.useFixedDuration = useFixed;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if (useFixedDuration) {
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        } else {
            super.startScroll(startX, startY, dx, dy);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        if (useFixedDuration) {
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
