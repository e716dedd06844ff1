/*
 * Turns pages like the faces of a cube: each page keeps its normal slide offset and swings about
 * the edge it shares with its neighbour.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

public class CubeTransformer extends AbstractPageTransformer {
    @Override
    protected void applyTransform(View page, float position) {
        // At position -0.5 the page pivots on its right edge and rotates -45°.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * .5f);
        page.setRotationY(position * 90);
    }

    @Override
    public boolean isTranslationFixed() {
        return true;
    }
}
