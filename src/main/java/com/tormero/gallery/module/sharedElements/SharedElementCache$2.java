package com.tormero.gallery.module.sharedElements;

import android.view.ViewTreeObserver;

import com.tormero.gallery.base.BaseActivity;

/**
 * Resumes the postponed enter transition on the first pre-draw of the decor view.
 */
class SharedElementCache$2 implements ViewTreeObserver.OnPreDrawListener {
    final  BaseActivity activity;

    SharedElementCache$2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        this.activity.startPostponedEnterTransition();
        // Returning false cancels drawing this one frame, so the first frame drawn belongs to the
        // transition.
        return false;
    }
}
