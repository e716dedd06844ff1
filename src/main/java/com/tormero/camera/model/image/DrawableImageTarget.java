package com.tormero.camera.model.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that puts the loaded or the error drawable on the ImageView. Clearing and loading
 * leave the view as it is.
 */
public class DrawableImageTarget extends CustomViewTarget<ImageView, Drawable> {
    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        this.view.setImageDrawable(resource);
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Glide passes null when no error drawable is set, which clears the image.
        this.view.setImageDrawable(errorDrawable);
    }
}
