package com.tormero.gallery.module.image;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.a.v;
import com.bumptech.glide.load.i;
import com.caverock.androidsvg.h;

/**
 * Wraps the Picture produced by h in a PictureDrawable so an ImageView can show it.
 */
public class SVGDrawableTranscoder implements com.bumptech.glide.load.c.f.e<h, PictureDrawable>
{
	@Override
	public v<PictureDrawable> a(v<h> toTranscode, i options)
	{
		h svg = toTranscode.d();
		Picture pic = svg.a();
		PictureDrawable drawable = new PictureDrawable(pic);
		return new com.bumptech.glide.load.c.b_2<>(drawable);
	}
}
