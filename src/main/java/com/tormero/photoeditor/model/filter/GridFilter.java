package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.AppResources;

public class GridFilter extends OverlayFilter {
    private int gridLocation;
    public GridFilter(Context context) {
        super(context, AppResources.DrawableIds.grid);
        // The default grid value 0.0102 goes straight into the shader's "grides" uniform.
        mouseSize = 0.5f;
        zoom = 0.0102f;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Resends mouse size and grid after super.onSizeChanged, so both survive a resize.
        super.onSizeChanged(width, height);
        setFloat(mouseSizeLocation, mouseSize);
        setSize(zoom);
    }

    @Override
    public void setSize(float size) {
        zoom = size;
        setFloat(gridLocation, zoom);
    }

    @Override
    public void onInit() {
        super.onInit();
        gridLocation = GLES20.glGetUniformLocation(programId, "grides");
    }
}
