package com.tormero.gallery.module.sharedElements;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Starts the postponed enter transition once the view has laid out, attaching the listener first.
 */
class SharedElementCache$1 implements ViewTreeObserver.OnPreDrawListener {
    final  View view;
    final  SharedElementTransitionListener listener;
    final  Activity activity;

    SharedElementCache$1(View view, SharedElementTransitionListener listener, Activity activity) {
        this.view = view;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Removed at once so the transition is started only for the first frame.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.listener != null) {
            // Added before the start call so the listener sees the transition from its beginning.
            this.activity.getWindow().getSharedElementEnterTransition().addListener(this.listener);
        }

        this.activity.startPostponedEnterTransition();
        // Returning true lets this frame draw.
        return true;
    }
}
