package com.tormero.gallery.module.image;

import com.bumptech.glide.load.a.v;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.k;
import com.caverock.androidsvg.h;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an input stream into h using the androidsvg library.
 */
public class SVGDecoder implements k<InputStream, h> {

  @Override
  public v<h> a(InputStream source, int width, int height, i options)
      throws IOException {
    try {
      // The library's own exception is rethrown as an IOException, keeping the original as its
      // cause.
      h svg = h.a(source);
      return new com.bumptech.glide.load.c.b_2<>(svg);
    } catch (com.caverock.androidsvg.k ex) {
      throw new IOException("Cannot load SVG from stream", ex);
    }
  }

  @Override
  public boolean a(InputStream source, i options)
  {
    return true;
  }
}
