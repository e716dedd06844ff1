/*
 * The leaving page grows and fades while the entering page fades in beneath it at full size.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

public class DepthTransformer extends AbstractPageTransformer {
    @Override
    protected void applyTransform(View page, float position) {
        final float width = page.getWidth();
        final float height = page.getHeight();

        page.setPivotX(width / 2);
        page.setPivotY(height / 2);

        if (position < 0) {
            // Position -0.5 gives scale 1.25 and alpha 0.5; a right-hand page at 0.3 gets alpha
            // 0.7.
            float scaleFactor = 1 - 0.5f * position;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setAlpha(position + 1);
        } else {
            page.setAlpha(1 - position);
        }
    }
}
