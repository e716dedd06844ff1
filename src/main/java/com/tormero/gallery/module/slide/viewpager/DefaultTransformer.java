/*
 * Plain slide: restores zero translation, full alpha and unit scale, undoing the base's stacking
 * and fading, so pages move with the pager's own offset.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

public class DefaultTransformer extends AbstractPageTransformer {
    @Override
    protected void applyTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        view.setAlpha(1f);
        view.setPivotX(width / 2f);
        view.setPivotY(height / 2f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
    }
}
