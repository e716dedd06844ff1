/*
 * Animation.AnimationListener with empty bodies for all three callbacks, so subclasses override
 * only what they need.
 */
package com.lb.library;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
