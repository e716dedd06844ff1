/*
 * Flips pages about their vertical centre line. A page is hidden once it has turned past 90°, and
 * it shrinks halfway through the flip.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

public class FlipTransformer extends AbstractPageTransformer {
    @Override
    protected void applyTransform(View page, float position) {
        final float rotation = 180f * position;
        page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);

        // Scale falls linearly from 1 at position 0 to 0.7 at ±0.5, then rises back to 1 at ±1.
        // Both -0.25 and 0.75 give 0.85.
        float scale = 1.f;
        if (position < 0) {
            if (position > -.5f) {
                scale = (1f - position * .3f / -.5f);
            } else {
                scale = ((position + .5f) * .3f / -.5f + .7f);
            }
        } else {
            if (position > .5f) {
                scale = (.3f * (position - .5f) / .5f + .7f);
            } else {
                scale = (-.3f * position / .5f + 1f);
            }
        }
        page.setScaleX(scale);
        page.setScaleY(scale);

        page.setRotationY(rotation);
    }
}
