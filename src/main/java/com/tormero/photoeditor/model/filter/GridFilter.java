/*
 * Grid overlay filter with one extra shader uniform, "grides", found in onInit. setSize stores its
 * argument in level and writes it there, and onSizeChanged writes it again after the parent's
 * resize, so onInit must run first.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;

public class GridFilter extends OverlayFilter {
    private int gridLocation;
    public GridFilter(Context context) {
        super(context, AppResources.DrawableIds.grid);
        size = 0.5f;
        level = 0.0102f;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setFloat(sizeLocation, size);
        setSize(level);
    }

    @Override
    public void setSize(float size) {
        level = size;
        setFloat(gridLocation, level);
    }

    @Override
    public void onInit() {
        super.onInit();
        gridLocation = GLES20.glGetUniformLocation(program, "grides");
    }
}
