/*
 * Recolours each pixel through a lookup table bitmap read from filePath, with a shader handed to
 * ImageFilter. onInitialized sends the intensity and, when the file exists and decodes, passes the
 * bitmap to setBitmap. setIntensity checks isDownloaded again on each call, so a missing file
 * gives a blend factor of 0 and the output is the input pixel.
 */
package com.tormero.photoeditor.model.filter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormero.photoeditor.model.filter.ImageFilter;

import java.io.File;

/**
 * Colour filter driven by a lookup table picture that is downloaded first (see getAssetKey). Until
 * the file is there the image is drawn unchanged.
 */
public abstract class DownloadableFilter extends ImageFilter {
    /**
     * Blue picks one of 64 levels laid out as an 8×8 grid of tiles in a 512-pixel table, and red
     * and green pick the spot inside a tile, inset by half a pixel. For blue 0.5, blueColor is
     * 31.5, so quad1 is tile (7, 3) and quad2 is tile (0, 4), and the two lookups are mixed half
     * and half. intensity then mixes the original colour toward the looked-up one.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " uniform lowp float intensity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     highp float blueColor = textureColor.b * 63.0;\n" +
            "     \n" +
            "     highp vec2 quad1;\n" +
            "     quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "     quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "     \n" +
            "     highp vec2 quad2;\n" +
            "     quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "     quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "     \n" +
            "     highp vec2 texPos1;\n" +
            "     texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "     texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "     \n" +
            "     highp vec2 texPos2;\n" +
            "     texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "     texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "     \n" +
            "     lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "     lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "     \n" +
            "     lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "     gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            " }";

    protected final Context context;
    /**
     * May be null, in which case isDownloaded is false.
     */
    protected final String filePath;

    public DownloadableFilter(String filePath, Context context) {
        super(LOOKUP_FRAGMENT_SHADER);
        this.filePath = filePath;
        this.context = context;
    }

    /** Download address of the lookup table; also its key in the download lists. */
    public abstract String getAssetKey();

    public String getDownloadUrl() {
        return getAssetKey();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file is checked on every call, so a later setIntensity sees a file that arrived after
     * init, but the bitmap itself is read only in onInitialized.
     */
    public boolean isDownloaded() {
        return filePath != null && new File(filePath).exists();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        if (isDownloaded()) {
            Bitmap lookup = BitmapFactory.decodeFile(filePath);
            if (lookup != null) {
                setBitmap(lookup);
            }
        }
    }

    @Override
    public void setIntensity(int intensity) {
        super.setIntensity(intensity);
        // The value is queued and reaches the GPU at the next draw: 75 becomes 0.75, and without
        // the file it is 0, so mix keeps the original colour.
        setFloat(intensityLocation, isDownloaded() ? intensity / 100f : 0f);
    }
}
