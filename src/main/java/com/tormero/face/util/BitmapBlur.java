/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur and returns the same object. Pixels
 * go into an input allocation, the blur writes an output allocation of the same type, and the
 * result is copied back. Any exception is logged and the bitmap is returned, unchanged unless the
 * copy itself failed. The finally block destroys whatever was created.
 */
package com.tormero.face.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.lb.library.DebugFlags;

/**
 * RenderScript blur utils
 */
public class BitmapBlur {

  public static Bitmap blurBitmap(final Context context, final Bitmap bitmap, final int radius) {
    RenderScript rs = null;
    Allocation input = null;
    Allocation output = null;
    ScriptIntrinsicBlur blur = null;
    try {
      rs = RenderScript.create(context);
      rs.setMessageHandler(new RenderScript.RSMessageHandler());
      input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      output = Allocation.createTyped(rs, input.getType());
      // U8_4 means four 8-bit channels, so the bitmap must use that layout, for example ARGB_8888.
      blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      blur.setInput(input);
      blur.setRadius(radius); // radius must be 0 < r <= 25
      blur.forEach(output);
      output.copyTo(bitmap);
    } catch (Exception e) {
      DebugFlags.logError("RSBlur", e);
    } finally {
      if (rs != null) {
        rs.destroy();
      }
      if (input != null) {
        input.destroy();
      }
      if (output != null) {
        output.destroy();
      }
      if (blur != null) {
        blur.destroy();
      }
    }
    return bitmap;
  }
}
