/*
 * Base class for the slide-show page transforms. transformPage runs applyBaseTransform, then the
 * subclass's applyTransform, then the optional applyExtra hook. Each subclass therefore starts
 * from a reset view and can override any base value. The base cancels the pager's horizontal
 * offset so every page sits over the viewport, and fades out pages one full width or more from the
 * centre.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class AbstractPageTransformer implements ViewPager.PageTransformer {
    private float position;

    @Override
    public void transformPage(View page, float position) {
        if (position <= +1 && position >= 0) {
            this.position = position;
        }

        applyBaseTransform(page, position);
        applyTransform(page, position);
        applyExtra(page, position);
    }

    protected void applyExtra(View pageView, float position) {
        // empty
    }

    protected void applyBaseTransform(View page, float position) {
        final float width = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);

        // Set Translation X
        float translationX = (isTranslationFixed() ? 0 : -width * position);
        page.setTranslationX(translationX);

        // Set Alpha
        if (shouldFadeOthers()) {
            final float absPos = Math.abs(position);
            float alpha = absPos >= 1 ? 0f : 1f;
            page.setAlpha(alpha);
            page.setEnabled(false);
        } else {
            page.setEnabled(true);
            page.setAlpha(1f);
        }
    }

    protected boolean isTranslationFixed() {
        return false;
    }

    protected boolean shouldFadeOthers() {
        return true;
    }

    protected abstract void applyTransform(View page, float position);
}
