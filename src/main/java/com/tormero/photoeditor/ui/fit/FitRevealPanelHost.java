/*
 * Shows a sub-panel over the editor tools with a circular reveal and hides it with the reverse
 * animation. show hides the underlay and grows the circle from the container centre; dismiss
 * shrinks it, then hides the container and removes the view. Before Lollipop the panel simply
 * appears and disappears. Only child 0 is treated as the panel.
 */
package com.tormero.photoeditor.ui.fit;

import android.animation.Animator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.lb.library.AnimatorCallbackAdapter;
import com.tormero.photoeditor.model.callback.BackPressListener;

public class FitRevealPanelHost {
    private final FrameLayout container;
    private final FrameLayout underlay;
    private BackPressListener backListener;
    /**
     * True while the closing animation runs; it is set only on the Lollipop path.
     */
    private boolean dismissing;

    public FitRevealPanelHost(FrameLayout container, FrameLayout underlay) {
        this.container = container;
        this.underlay = underlay;
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void show(BackPressListener listener, View rootView) {
        backListener = listener;
        container.addView(rootView);
        // INVISIBLE rather than GONE keeps the underlay's layout space while the panel covers it.
        underlay.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = ViewAnimationUtils.createCircularReveal(container,
                    container.getWidth() / 2, container.getHeight() / 2,
                    0, container.getWidth());
            // For a 1080 px wide container, the circle grows from radius 0 to 1080 around the
            // centre point over 400 ms.
            animator.setDuration(400);
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container is made visible only when the animation starts, so the panel
                    // does not flash at full size before the first frame.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animator.removeListener(this);
                }
            });
            animator.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public boolean dismiss() {
        final View rootView = container.getChildAt(0);
        if (rootView != null) {
            if (dismissing) {
                return true;
            }
            // The back listener runs before the closing animation, not after it.
            if (backListener != null) {
                backListener.onBackPressed();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator animator = ViewAnimationUtils.createCircularReveal(container,
                        container.getWidth() / 2, container.getHeight() / 2,
                        container.getWidth(), 0);
                animator.setDuration(400);
                animator.addListener(new AnimatorCallbackAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed only after the animation ends, so it stays child 0
                        // until then; the dismissing flag makes a second dismiss do nothing.
                        container.setVisibility(View.GONE);
                        container.removeView(rootView);
                        dismissing = false;
                        animation.removeListener(this);
                    }
                });
                dismissing = true;
                animator.start();
            } else {
                container.setVisibility(View.GONE);
                container.removeView(rootView);
            }
            // The underlay comes back at once, while the panel is still shrinking over it.
            underlay.setVisibility(View.VISIBLE);
            // Returns true whenever a panel was present, including a repeat call during the
            // animation, so the caller treats the back press as handled.
            return true;
        }
        return false;
    }
}
