package com.tormero.gallery.module.image;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.a.q;
import com.bumptech.glide.request.h;
import com.bumptech.glide.request.target.i;

/**
 * Switches the target ImageView's layer type around SVG loads. Targets must wrap an ImageView or
 * the casts fail.
 */
public class SVGRequestListener implements h<PictureDrawable>
{
	@Override
	public boolean a(PictureDrawable resource, Object model, i<PictureDrawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource){
		((ImageView) ((com.bumptech.glide.request.target.e) target).d()).setLayerType(ImageView.LAYER_TYPE_SOFTWARE , null);
		return false;
	}

	@Override
	public boolean a(q e, Object model, i<PictureDrawable> target, boolean isFirstResource) {
		((ImageView) ((com.bumptech.glide.request.target.e) target).d()).setLayerType(ImageView.LAYER_TYPE_NONE, null);
		return false;
	}
}
