/*
 * One shared instance plays a press effect: the view jumps to 70% scale, then overshoots back to
 * full size.
 */
package com.tormero.gallery.module.springanimation;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Small press animation: the view shrinks and springs back.
 */
public class SpringAnimator {

    private static final SpringAnimator INSTANCE = new SpringAnimator();

    public static SpringAnimator getInstance() {
        return INSTANCE;
    }

    public void playPressAnimation(final View view) {
        if (view == null) {
            return;
        }
        // Cancelling first lets rapid taps restart from 0.7 instead of competing with a running
        // animation.
        view.animate().cancel();
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        // Tension 3 carries the 300 ms scale past 1 before it settles.
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator(3f)).start();
    }
}
