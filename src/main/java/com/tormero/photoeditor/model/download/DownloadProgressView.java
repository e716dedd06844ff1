/*
 * Draws a round download badge for a list item, or nothing once the download is done. Behind the
 * drawing is a translucent disc. On top of it goes either a white down arrow, or a faint full ring
 * plus a bright arc that sweeps clockwise from the top by the progress fraction. Leaving the
 * downloading state resets progress, so each new download starts with an empty ring. setProgress
 * only stores and clamps the value; the caller must set the state.
 */
package com.tormero.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small download badge of a list item. States: 0 not downloaded (arrow), 1 waiting (ring),
 * 2 downloading (ring filled by progress 0..1), 3 downloaded (nothing shown).
 */
public class DownloadProgressView extends View {
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Resets progress on any state but downloading, so a later waiting ring or a new download
        // starts empty.
        if (state != STATE_DOWNLOADING) {
            progress = 0;
        }
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Fraction 0..1 of the download. */
    public void setProgress(float progress) {
        // Clamps to 0..1 and leaves the state unchanged, unlike ButtonProgressView; a value of 1.4
        // draws a full ring.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_DONE) {
            return;
        }
        float stroke = paint.getStrokeWidth();
        // Subtracts the stroke width so the ring's stroke, which is centred on the oval edge,
        // stays inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        if (state == STATE_NONE) {
            // The shaft spans half the diameter around the centre. The two head lines start a
            // third of an arm below centre and meet at the shaft's bottom tip.
            float arm = size / 4;
            canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
            canvas.drawLine(cx - arm / 1.5f, cy + arm / 3, cx, cy + arm, paint);
            canvas.drawLine(cx + arm / 1.5f, cy + arm / 3, cx, cy + arm, paint);
        } else {
            // A faint full ring marks the track. The bright arc starts at -90 degrees, the top,
            // and sweeps 360 times progress; for example, 0.25 draws a 90 degree quarter.
            paint.setAlpha(90);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setAlpha(255);
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
