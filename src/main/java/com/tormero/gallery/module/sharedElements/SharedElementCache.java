/*
 * Hands an image entry between screens through one static slot, and provides pre-draw listeners
 * that start a postponed enter transition. store replaces any earlier entry. take returns the
 * entry and empties the slot, so a second take gets null. Each starter removes itself on the first
 * pre-draw, so it acts only once. It then calls startPostponedEnterTransition.
 */
package com.tormero.gallery.module.sharedElements;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;

import java.util.HashMap;
import java.util.Map;

public class SharedElementCache {
    private static final String SHARED_ELEMENT_KEY="share_item";

    /**
     * Only the single fixed key is ever used, so the map holds at most one entry.
     */
    private static final Map<String, ImageEntity> entities = new HashMap<>();

    public static ImageEntity take() {
        return entities.remove(SHARED_ELEMENT_KEY);
    }

    public static void store(ImageEntity item) {
        entities.put(SHARED_ELEMENT_KEY, item);
    }

    static class PostponedTransitionStarter implements ViewTreeObserver.OnPreDrawListener {
        final  View view;
        final  SharedElementTransitionListener listener;
        final  Activity activity;

        PostponedTransitionStarter(View view, SharedElementTransitionListener listener, Activity activity) {
            this.view = view;
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public boolean onPreDraw() {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
            if (this.listener != null) {
                this.activity.getWindow().getSharedElementEnterTransition().addListener(this.listener);
            }

            this.activity.startPostponedEnterTransition();
            // Returning true lets the current frame draw.
            return true;
        }
    }

    static class DecorPostponedTransitionStarter implements ViewTreeObserver.OnPreDrawListener {
        final  BaseActivity activity;

        DecorPostponedTransitionStarter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onPreDraw() {
            this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
            this.activity.startPostponedEnterTransition();
            // Returning false cancels the pending draw pass, so the first frame is drawn again on
            // the next pass.
            return false;
        }
    }
}
