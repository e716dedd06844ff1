/*
 * Blends the image with an overlay picture using an inline fragment shader. The constructor draws
 * the chosen drawable, with the given alpha, into a 300 by 400 ARGB bitmap and hands it to
 * ImageFilter through setBitmap. setStrength controls how far the output moves from the original
 * toward the blend, and getFilterName turns filterType into a display name.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tormero.photoeditor.AppResources.DrawableRes;
import com.tormero.photoeditor.model.filter.ImageFilter;

public class MultiplyBlendFilter extends ImageFilter {
    public MultiplyBlendFilter(Context context, int drawableId, int alpha, int filterType) {
        // For each channel the shader computes overlay*base + overlay*(1 - base.a) + base*(1 -
        // overlay.a) + 0.12*strength, then mixes that with base by strength. For example, with an
        // opaque base and overlay both at 0.5 and strength 0.5, the blend is 0.25 + 0.06 = 0.31,
        // and mix gives 0.5 + (0.31 - 0.5) * 0.5 = 0.405.
        super("precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform float strength;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "          \n" +
                "     gl_FragColor = mix(base,overlayer * base + overlayer * (1.0 - base.a) + base * (1.0 - overlayer.a)+0.12*strength,strength);\n" +
                " }");
        this.filterType = filterType;
        // drawableId must name a drawable, because a null result makes setBounds throw.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The bounds equal the bitmap size, so the drawable is stretched to fill all 300 by 400
        // pixels whatever its own size.
        drawable.setBounds(0, 0, 300, 400);
        // Drawable alpha is in the range 0..255 and applies while the drawable is drawn below.
        drawable.setAlpha(alpha);
        Bitmap overlayAssetBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayAssetBitmap);
        drawable.draw(canvas);
        setBitmap(overlayAssetBitmap);
    }
    @Override
    public void setStrength(int progress) {
        super.setStrength(progress);
        // Progress 0..100 becomes 0..1, and 0 leaves the image unchanged in the shader's mix.
        setFloat(strengthLocation, progress/100f);
    }
    @Override
    public String getFilterName() {
        // Checks the seventeen named constants in order; any other filterType, including an
        // unknown one, falls through to MultiplyBlend17.
        if (DrawableRes.MULTIPLY_BLEND == filterType) {
            return "MultiplyBlend";
        } else if (DrawableRes.MULTIPLY_BLEND_1 == filterType) {
            return "MultiplyBlend1";
        } else if (DrawableRes.MULTIPLY_BLEND_2 == filterType) {
            return "MultiplyBlend2";
        } else if (DrawableRes.MULTIPLY_BLEND_3 == filterType) {
            return "MultiplyBlend3";
        } else if (DrawableRes.MULTIPLY_BLEND_4 == filterType) {
            return "MultiplyBlend4";
        } else if (DrawableRes.MULTIPLY_BLEND_5 == filterType) {
            return "MultiplyBlend5";
        } else if (DrawableRes.MULTIPLY_BLEND_6 == filterType) {
            return "MultiplyBlend6";
        } else if (DrawableRes.MULTIPLY_BLEND_7 == filterType) {
            return "MultiplyBlend7";
        } else if (DrawableRes.MULTIPLY_BLEND_8 == filterType) {
            return "MultiplyBlend8";
        } else if (DrawableRes.MULTIPLY_BLEND_9 == filterType) {
            return "MultiplyBlend9";
        } else if (DrawableRes.MULTIPLY_BLEND_10 == filterType) {
            return "MultiplyBlend10";
        } else if (DrawableRes.MULTIPLY_BLEND_11 == filterType) {
            return "MultiplyBlend11";
        } else if (DrawableRes.MULTIPLY_BLEND_12 == filterType) {
            return "MultiplyBlend12";
        } else if (DrawableRes.MULTIPLY_BLEND_13 == filterType) {
            return "MultiplyBlend13";
        } else if (DrawableRes.MULTIPLY_BLEND_14 == filterType) {
            return "MultiplyBlend14";
        } else if (DrawableRes.MULTIPLY_BLEND_15 == filterType) {
            return "MultiplyBlend15";
        } else if (DrawableRes.MULTIPLY_BLEND_16 == filterType) {
            return "MultiplyBlend16";
        }
        else {
            return "MultiplyBlend17";
        }
    }
}
