/*
 * Zoom blur overlay filter driven by one level value, which setSize spreads over three uniforms
 * found in onInit; onSizeChanged reapplies size and level after the parent's resize.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;

public class ZoomBlurFilter extends OverlayFilter {
    private int blurFactorLocation;
    private int blurFactor1Location;
    private int blurFactor2Location;
    public ZoomBlurFilter(Context context) {
        super(context, AppResources.DrawableIds.zoomBlur);
        size = 0.5f;
        level = 20.0f * 2.5f;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setFloat(sizeLocation, size);
        setSize(level);
    }

    @Override
    public void setSize(float size) {
        // The argument is stored as level. With the default 20 * 2.5 = 50: blurFactor 6,
        // blurFactor1 5.0, blurFactor2 3.0. With 0: blurFactor 0, blurFactor1 0, blurFactor2 1.0.
        level = size;
        setInteger(blurFactorLocation, level == 0.0f ? 0 : 6);

        setFloat(blurFactor1Location, level / 10.0f);

        setFloat(blurFactor2Location, 1.0f + level*0.04f);
    }

    @Override
    public void onInit() {
        super.onInit();
        blurFactorLocation = GLES20.glGetUniformLocation(program, "blurFactor");
        blurFactor1Location = GLES20.glGetUniformLocation(program, "blurFactor1");
        blurFactor2Location = GLES20.glGetUniformLocation(program, "blurFactor2");
    }
}
