/*
 * Request listener attached to every SVG load in ImageLoader. It casts the target to
 * ImageViewTarget, which holds because each of those loads goes into an ImageView. It sets a
 * software layer on success and clears the layer type on failure.
 */
package com.tormero.gallery.module.image;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SVGRequestListener implements RequestListener<PictureDrawable>
{
	@Override
	public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource){
		((ImageViewTarget<?>) target).getView().setLayerType(ImageView.LAYER_TYPE_SOFTWARE , null);
		// Returning false lets Glide go on and put the drawable into the view itself.
		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
		((ImageViewTarget<?>) target).getView().setLayerType(ImageView.LAYER_TYPE_NONE, null);
		// Returns false so Glide still shows its error handling on the target.
		return false;
	}
}
