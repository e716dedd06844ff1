/*
 * Blends a bitmap decoded from a resource id over the image, weighted first by the overlay's alpha
 * and then by strength. The bitmap is decoded in a queued task, so it loads on the drawing thread
 * at the first draw after init. filterType holds the given type, which getId returns as long as id
 * is 0.
 */
package com.tormero.photoeditor.model.filter.base;

import android.content.Context;

import com.tormero.photoeditor.model.filter.ImageFilter;

/**
 * Lays one texture (a shape, border or tone picture from the resources) over the image; strength
 * sets how much of it shows.
 */
public class SingleTextureFilter extends ImageFilter {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float strength;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec3 blended = mix(base.rgb, overlay.rgb, overlay.a);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, blended, strength), base.a);\n" +
            "}";

    private final Context context;
    private final int textureResId;

    public SingleTextureFilter(int textureResId, Context context, int filterType) {
        super(FRAGMENT_SHADER);
        this.context = context;
        this.textureResId = textureResId;
        this.filterType = filterType;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setStrength(strength);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // context is needed only here, to reach the resources when the task runs.
                android.graphics.Bitmap texture = android.graphics.BitmapFactory.decodeResource(context.getResources(), textureResId);
                if (texture != null) {
                    setBitmap(texture);
                }
            }
        });
    }

    @Override
    public void setStrength(int strength) {
        super.setStrength(strength);
        // 100 becomes 1.0, sent at the next draw.
        setFloat(strengthLocation, strength / 100f);
    }

    public int getTextureResId() {
        return textureResId;
    }
}
