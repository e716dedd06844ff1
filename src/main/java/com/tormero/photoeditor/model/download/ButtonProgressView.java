/*
 * Draws a pill-shaped button whose look follows state. In the download and use states it is a
 * solid fill with a label. In the downloading state it is a faded track with a solid bar filled to
 * progress percent and the percent shown as text. setProgress also moves the state, so feeding
 * progress switches the button to downloading and then to use at 100. setState changes only the
 * state and leaves progress as it was.
 */
package com.tormero.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tormero.photoeditor.R;

/**
 * Wide download button of the shop screens: "Download", a progress bar (progress 0..100) while
 * downloading, then "Use". States as its callers read them: 0 download, 1 downloading, 2 use.
 */
public class ButtonProgressView extends View {
    public static final int STATE_DOWNLOAD = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_USE = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 14 scaled pixels to real pixels through scaledDensity, so the label follows the
        // user's font size.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** Percent 0..100 of the download: below 100 the button is downloading, at 100 it is "use". */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        // For example, 42.6 sets downloading. A value of 130 is clamped to 100 and switches to
        // use. A negative value clamps to 0 and still counts as downloading.
        state = this.progress >= 100f ? STATE_USE : STATE_DOWNLOADING;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        // The rect is reset to the full view on each draw, so the shrink at the progress bar below
        // does not carry over to the next frame.
        rect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.pemodel_tab_selected));
        if (state == STATE_DOWNLOADING) {
            // The alpha is set after setColor, which resets it. The faded full-width track is
            // drawn first, then the bar is drawn at full alpha.
            paint.setAlpha(80);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setAlpha(255);
            // Shrinks the rect to the done part; for example, a width of 200 px at 42.6 percent
            // gives a right edge at 85.2 px.
            rect.right = getWidth() * progress / 100f;
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setColor(Color.WHITE);
        String text;
        if (state == STATE_USE) {
            text = getContext().getString(R.string.pemodel_use);
        } else if (state == STATE_DOWNLOAD) {
            text = getContext().getString(R.string.pemodel_download);
        } else {
            // Any state other than use or download, including unknown values, shows the rounded
            // percent; for example, 42.6 shows as 43%.
            text = Math.round(progress) + "%";
        }
        // ascent is negative and descent positive, so subtracting their average from the middle
        // centres the text vertically.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }
}
