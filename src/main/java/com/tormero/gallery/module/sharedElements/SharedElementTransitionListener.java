/*
 * Gives empty bodies to all five platform Transition.TransitionListener callbacks. A subclass can
 * then be registered on a shared element transition and override only the start, end, cancel,
 * pause or resume hook it uses.
 */
package com.tormero.gallery.module.sharedElements;

import android.transition.Transition;

/**
 * Listens to a shared element transition; every callback does nothing unless overridden.
 */
public class SharedElementTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
