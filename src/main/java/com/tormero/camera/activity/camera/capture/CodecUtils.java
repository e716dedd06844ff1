/*
 * Picks an H.264 (video/avc) encoder that accepts Surface input and derives a portrait video size
 * from that encoder's limits. getPreferredVideoSize calls findEncoder, which walks the platform
 * codec list. An encoder is kept only when getSupportedColorFormat finds one of its color formats
 * in supportedColorFormats, with isSupportedColorFormat doing the membership test.
 */
package com.tormero.camera.activity.camera.capture;

import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class CodecUtils {
  /**
   * Only Surface input is listed, so an encoder qualifies only if it can take frames from a
   * Surface.
   */
  protected static final int[] supportedColorFormats = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface};

  /**
   * Returns the first color format the codec advertises for mimeType that also appears in
   * supportedColorFormats, or 0 when none does; findEncoder treats 0 as no match.
   */
  protected static int getSupportedColorFormat(MediaCodecInfo mediaCodecInfo, String mimeType) {
    MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
    int colorFormat = 0;
    for (int i = 0; i < capabilities.colorFormats.length; i++) {
      int candidate = capabilities.colorFormats[i];
      if (isSupportedColorFormat(candidate)) {
        colorFormat = candidate;
        break;
      }
    }
    return colorFormat;
  }

  public static Point getPreferredVideoSize() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        MediaCodecInfo encoderInfo = findEncoder("video/avc");
        if (encoderInfo != null) {
          MediaCodecInfo.VideoCapabilities videoCapabilities = encoderInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
          int maxWidth = videoCapabilities.getSupportedWidths().getUpper().intValue();
          int maxHeight = videoCapabilities.getSupportedHeights().getUpper().intValue();
          if (maxWidth > 0 && maxHeight > 0) {
            // Orders the pair so x is the smaller side: upper limits of 4096 wide and 2304 high
            // give Point(2304, 4096).
            return maxWidth < maxHeight ? new Point(maxWidth, maxHeight) : new Point(maxHeight, maxWidth);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Fallback used below API 21, when no encoder matches, when a limit is not positive, or when
    // any capability query throws.
    return new Point(1080, 1920);
  }

  public static MediaCodecInfo findEncoder(String mimeType) {
    int codecCount = MediaCodecList.getCodecCount();
    for (int i = 0; i < codecCount; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (codecInfo.isEncoder()) {
        for (String type : codecInfo.getSupportedTypes()) {
          // Type matching ignores case, and getCapabilitiesForType is reached only after the type
          // is known to be listed by this codec.
          if (type.equalsIgnoreCase(mimeType) && getSupportedColorFormat(codecInfo, mimeType) > 0) {
            return codecInfo;
          }
        }
      }
    }
    return null;
  }

  private static boolean isSupportedColorFormat(int colorFormat) {
    int[] formats = supportedColorFormats;
    int length = formats != null ? formats.length : 0;
    for (int index = 0; index < length; index++) {
      if (supportedColorFormats[index] == colorFormat) {
        return true;
      }
    }
    return false;
  }
}
