/*
 * The left page slides away and fades, while the right page grows from its centre and fades in.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

public class ZoomOutTransformer extends AbstractPageTransformer {
    @Override
    protected void applyTransform(View view, float position) {
        // Position exactly 0, and positions of ±1 or beyond, keep the base transform's values.
        if (position > -1 && position < 0) {
            view.setAlpha(1 + position);
            view.setTranslationX(position * view.getWidth());
        } else if (position > 0 && position < 1) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
            // Position 0.25 gives scale and alpha 0.75, because floor is 0 within this range.
            float scaleFactor = 1 - position;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(scaleFactor + (float) Math.floor(position));
        }
    }
}
