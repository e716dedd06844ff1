package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the pen size while its seek bar is dragged: a white dot of the stroke width, ringed in
 * grey so it shows on any photo.
 */
public class DoodlePenPreviewView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    private int strokeProgress = -1;

    public DoodlePenPreviewView(Context context) {
        this(context, null);
    }

    public DoodlePenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xCCFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(0x99000000);
    }

    /**
     * The dot's diameter in pixels.
     */
    public void setPaintStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.strokeProgress = -1;
        invalidate();
    }

    /**
     * The dot's diameter as a seek bar progress of 0 to 100, from a tenth of the view to all of
     * it.
     */
    public void setPaintStrokeProgress(int progress) {
        this.strokeProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float diameter = strokeProgress >= 0 ? size * (0.1f + 0.9f * strokeProgress / 100f) : Math.min(strokeWidth, size);
        float radius = diameter / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
