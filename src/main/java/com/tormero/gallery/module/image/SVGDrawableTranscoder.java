/*
 * Turns a parsed SVG into a PictureDrawable, the last step of the SVG chain that SVGModule
 * registers.
 */
package com.tormero.gallery.module.image;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SVGDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable>
{
	@Override
	public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options)
	{
		SVG svg = toTranscode.get();
		// Renders at the document's own size. Scaling is left to the drawable and the view.
		Picture pic = svg.renderToPicture();
		PictureDrawable drawable = new PictureDrawable(pic);
		return new SimpleResource<>(drawable);
	}
}
