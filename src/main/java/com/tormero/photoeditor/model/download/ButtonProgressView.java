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
 * downloading, then "Use". States as DownloadProgressView: 0 none, 1 waiting, 2 downloading,
 * 3 downloaded.
 */
public class ButtonProgressView extends View {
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
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** Percent 0..100 of the download. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.pemodel_tab_selected));
        if (state == DownloadProgressView.STATE_DOWNLOADING || state == DownloadProgressView.STATE_WAITING) {
            paint.setAlpha(80);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setAlpha(255);
            rect.right = getWidth() * progress / 100f;
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setColor(Color.WHITE);
        String text;
        if (state == DownloadProgressView.STATE_DONE) {
            text = getContext().getString(R.string.pemodel_use);
        } else if (state == DownloadProgressView.STATE_NONE) {
            text = getContext().getString(R.string.pemodel_download);
        } else {
            text = Math.round(progress) + "%";
        }
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }
}
