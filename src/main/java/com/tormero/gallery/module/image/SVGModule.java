package com.tormero.gallery.module.image;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.i;
import com.caverock.androidsvg.h;

import java.io.InputStream;

/**
 * Hooks SVG decoding into the image loading pipeline for the whole app.
 */
public class SVGModule extends com.bumptech.glide.c.a_2 {

  @Override
  public void a(Context context, com.bumptech.glide.b_2 glide, i registry) {
    // InputStream is decoded to h by SVGDecoder, and h is then turned into a PictureDrawable, so
    // requests typed PictureDrawable can load straight from a file path.
    registry.a(h.class, PictureDrawable.class, new SVGDrawableTranscoder())
        .a(InputStream.class, h.class, new SVGDecoder());
  }

  @Override
  public boolean c() {
    return false;
  }
}
