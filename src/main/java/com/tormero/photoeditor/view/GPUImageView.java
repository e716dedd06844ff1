/*
 * Wraps a GLSurfaceView whose rendering is driven by a GlImageProcessor, and forwards image,
 * filter, rotation, scale and background settings to that processor. Setters that change how the
 * current image looks call requestRender so the surface redraws. onMeasure shrinks the view to a
 * fixed aspect ratio when one is set, and the inner surface view can instead be forced to an exact
 * size through mForceSize. onPause and onResume pass the host's lifecycle to the GL surface.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tormero.photoeditor.model.filter.GlImageProcessor;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.Rotation;

import java.io.File;

public class GPUImageView extends FrameLayout {

    private GlImageProcessor mGPUImage;
    private GLSurfaceView mGLSurfaceView;
    private Filter mFilter;
    /**
     * When non-null, the GL surface is measured at exactly this size, whatever the parent offers.
     */
    public ViewSize mForceSize = null;
    /**
     * Width divided by height; 0 turns ratio fitting off.
     */
    private float mRatio = 0.0f;

    public static class ViewSize {
        int width;
        int height;
    }

    public GPUImageView(Context context) {
        super(context);
        init(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The surface is built with this view's attributes, added as its child, then handed to the
        // processor.
        mGLSurfaceView = new GPUImageGLSurfaceView(context, attrs);
        addView(mGLSurfaceView);

        mGPUImage = new GlImageProcessor(context);
        mGPUImage.setSurfaceView(mGLSurfaceView);
    }

    public Filter getFilter() {
        // Prefers the filter set through setFilter and falls back to the processor's own filter.
        return mFilter == null ? mGPUImage.getFilter() : mFilter;
    }

    public GlImageProcessor getGPUImage() {
        return mGPUImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest rectangle of the ratio inside the offered size. Ratio 0.75 in
        // 1080x1920: 1080 / 0.75 = 1440 < 1920, so the height becomes 1440. Ratio 2 in 1080x400:
        // 540 is not below 400, so the width becomes 800.
        if (mRatio != 0.0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            if ((width / mRatio) < height) {
                height = Math.round(width / mRatio);
            } else {
                width = Math.round(height * mRatio);
            }
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onPause() {
        mGLSurfaceView.onPause();
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    public void requestRender() {
        mGLSurfaceView.requestRender();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mGPUImage.setColorParams(red, green, blue);
    }

    /**
     * Sets the filter which should be applied to the image which was (or will
     * be) set by setImage(...).
     *
     * @param filter the new filter
     */
    public void setFilter(final Filter filter) {
        mFilter = filter;
        mGPUImage.setFilter(filter);
        requestRender();
    }

    /**
     * Sets the image on which the filter should be processed.
     *
     * @param bitmap the new image
     */
    public void setImage(final Bitmap bitmap) {
        mGPUImage.setBitmap(bitmap);
    }

    public void setImage(final Uri uri) {
        mGPUImage.loadUri(uri);
    }

    public void setImage(final File file) {
        mGPUImage.loadFile(file);
    }

    public void setRatio(float ratio) {
        // Requests a new layout so onMeasure applies the ratio, then calls clear on the processor.
        mRatio = ratio;
        mGLSurfaceView.requestLayout();
        mGPUImage.clear();
    }

    public void setRotation(Rotation rotation) {
        mGPUImage.setFlipMode(rotation);
        requestRender();
    }

    public void setScaleType(GlImageProcessor.ScaleType scaleType) {
        mGPUImage.setScaleType(scaleType);
    }

    private class GPUImageGLSurfaceView extends GLSurfaceView {

        public GPUImageGLSurfaceView(Context context) {
            super(context);
        }

        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // mForceSize overrides the specs passed down by GPUImageView.onMeasure.
            if (mForceSize != null) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mForceSize.width, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mForceSize.height, View.MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
