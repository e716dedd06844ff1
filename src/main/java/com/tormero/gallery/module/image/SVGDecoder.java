/*
 * Glide decoder that parses an input stream into an AndroidSVG document, for requests whose output
 * type is SVG.
 */
package com.tormero.gallery.module.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SVGDecoder implements ResourceDecoder<InputStream, SVG> {

  /**
   * Reads the whole stream and ignores the requested width and height. A parse error is rethrown
   * as IOException so Glide treats it as a normal load failure.
   */
  @Override
  public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
      throws IOException {
    try {
      SVG svg = SVG.getFromInputStream(source);
      return new SimpleResource<>(svg);
    } catch (SVGParseException ex) {
      throw new IOException("Cannot load SVG from stream", ex);
    }
  }

  @Override
  public boolean handles(@NonNull InputStream source, @NonNull Options options)
  {
    // Accepts every stream without peeking, so any request that needs SVG from an InputStream
    // reaches this decoder.
    return true;
  }
}
