/*
 * Fills the whole layout with a repeating two-colour checkerboard before its own drawing and its
 * children, using a light or a dark tile picked by a toggle, and skips it while hideBackground is
 * set. Both shaders are built once in the constructor from a small tile bitmap. The setters only
 * flip a flag and invalidate.
 */
package com.tormero.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lb.library.DensityUtils;

/**
 * Container that paints the checkerboard which marks transparent pixels of the cutout under its
 * children: light squares by default, dark ones in the black style. Hidden while a background
 * image fills the area.
 */
public class AlphaFrameLayout extends FrameLayout {

    private final Paint lightPaint = new Paint();
    private final Paint darkPaint = new Paint();
    private boolean blackStyle;
    private boolean hideBackground;

    public AlphaFrameLayout(Context context) {
        this(context, null);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the checkerboard would never be
        // painted.
        setWillNotDraw(false);
        // A cell is 8dp in pixels, clamped to at least 1 so the tile bitmap never gets a zero
        // size.
        int cell = Math.max(1, DensityUtils.dp2px(context, 8f));
        lightPaint.setShader(createChecker(cell, Color.WHITE, 0xFFCCCCCC));
        darkPaint.setShader(createChecker(cell, Color.BLACK, 0xFF333333));
    }

    /**
     * Builds one 2*cell square tile filled with first, with second painted in its top-right and
     * bottom-left cells; REPEAT tiling in both directions turns it into an alternating board. For
     * example, cell 16 gives a 32x32 tile whose squares at (16,0) and (0,16) carry the second
     * colour.
     */
    private static BitmapShader createChecker(int cell, int first, int second) {
        Bitmap bitmap = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(first);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(second);
        canvas.drawRect(cell, 0, cell * 2, cell, paint);
        canvas.drawRect(0, cell, cell, cell * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
        invalidate();
    }

    public void switchBackground() {
        blackStyle = !blackStyle;
        invalidate();
    }

    public boolean isBlackStyle() {
        return blackStyle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hideBackground) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), blackStyle ? darkPaint : lightPaint);
        }
        // The checkerboard goes down before super.onDraw, so the layout's own drawing and its
        // children paint over it.
        super.onDraw(canvas);
    }
}
