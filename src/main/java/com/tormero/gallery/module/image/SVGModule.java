/*
 * Glide app module that wires SVG support into Glide's registry. With it, an
 * as(PictureDrawable.class) request decodes an InputStream into an SVG, then transcodes that into
 * a PictureDrawable.
 */
package com.tormero.gallery.module.image;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

public class SVGModule extends AppGlideModule implements GlideModule {

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    registry.register(SVG.class, PictureDrawable.class, new SVGDrawableTranscoder())
        .append(InputStream.class, SVG.class, new SVGDecoder());
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Returns false, so Glide does not read further modules from the manifest.
    return false;
  }
}
