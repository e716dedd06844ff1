/*
 * Draws one sticker's download status and keeps it current by listening to StickerDownloads.
 * bindStickerItem and onAttachedToWindow take the starting state from
 * StickerDownloads.getDownloadState. After that, the start, progress and end callbacks move the
 * view between its states, filtered by matchesItem. Attaching to a window registers the listener
 * and detaching removes it, so events sent while detached are lost. setState and setProgress only
 * store values and invalidate; onDraw reads them to paint an arrow, a progress pie or nothing.
 */
package com.tormero.camera.model.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lb.library.StringUtils;
import com.tormero.base.ResourceIds;
import com.tormero.download.DownloadListener;
import com.tormero.face.entity.StickerItem;

/**
 * 下载进度显示控件
 */
public class DownloadProgressView extends View implements DownloadListener {

    private StickerItem mStickerItem;

    private Paint progressPaint;
    private Paint textPaint;
    /**
     * State codes: 0 is the download arrow, 1 is an empty loading ring, 2 is loading at the stored
     * progress, and 3 is hidden (GONE) with nothing drawn.
     */
    private int state;
    private float progress;
    private int progressColor;
    private int arrowColor = 0xffffffff;
    /**
     * Set in onSizeChanged to a twelfth of the width. Both the arrow lines and the ring use it.
     */
    private float strokeWidth;

    /**
     * Square bounds for the progress pie, centred in the padded area. onSizeChanged sets them.
     */
    private RectF circleRect;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        state = 0;
        progress = 0;

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
        //Background
        progressColor = 0x66000000;
        arrowColor = 0xffffffff;
        // Index 1 of the styleable array supplies the progress colour and index 0 supplies the
        // arrow colour. The defaults set just above are kept when an attribute is absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DownloadProgressView);
        progressColor = attributes.getColor(1, progressColor);
        arrowColor = attributes.getColor(0, arrowColor);
        attributes.recycle();
        circleRect = new RectF();
    }

    public void bindStickerItem(StickerItem item){
        // State is looked up again only when a different item is bound, so rebinding the same item
        // keeps the current progress display.
        if(!StringUtils.isEqual(item, mStickerItem)){
            mStickerItem = item;
            setState(StickerDownloads.getDownloadState(item));
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StickerDownloads.addListener(this);
        // The listener was removed while the view was detached, so the state is read again to
        // catch downloads that started or finished in between.
        if(mStickerItem != null){
            setState(StickerDownloads.getDownloadState(mStickerItem));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StickerDownloads.removeListener(this);
    }

    @Override
    public void onDownloadEnd(String key, int state) {
        if (StickerDownloads.matchesItem(key, mStickerItem)) {
            // a successful download hides the view, anything else shows the download arrow again
            if (state == 2 || state != 0) {
                setState(0);
            } else {
                setState(3);
            }
        }
    }

    @Override
    public void onDownloadProgress(String key, long current, long total) {
        if (StickerDownloads.matchesItem(key, mStickerItem)) {
            setState(2);
            // Fraction of the download done, for example 300 of 1200 bytes gives 0.25.
            setProgress((float) current / total);
        }
    }

    @Override
    public void onDownloadStart(String key) {
        if (StickerDownloads.matchesItem(key, mStickerItem)) {
            setState(2);
            setProgress(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 == state) {
            return;
        }

        // drawLoading leaves the paint in STROKE style, so FILL is restored at the start of every
        // frame.
        progressPaint.setStyle(Paint.Style.FILL);

        float progress = 0;
        switch (state) {
            case 0:
                progressPaint.setColor(progressColor);
                canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, getWidth() / 2F, progressPaint);
                progressPaint.setColor(arrowColor);
                drawDefault(canvas);
                break;
            // Falls through into case 1. State 2 draws with the stored progress, while state 1
            // draws with 0 and shows only the ring.
            case 2:
                progress = this.progress;
            case 1:
                // 进度
                drawLoading(canvas, progress);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the smaller padded dimension. For example, w=120, h=100 with no padding gives width
        // 100, bounds (10,0,110,100) and a stroke width of 10.
        int width = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        circleRect.set((w - width) / 2F, (h - width) / 2F, (w + width) / 2F, (h + width) / 2F);
        strokeWidth = w / 12F;
    }

    private void drawDefault(Canvas canvas) {
        progressPaint.setStrokeWidth(strokeWidth);
        float x = getWidth() / 2F;
        // The shaft is 40% of the height, centred. For a height of 120 it runs from y=36 to y=84,
        // and each head arm runs 24px back up at 45 degrees.
        float height = getHeight() * 0.4F;
        float y0 = (getHeight() - height) / 2F;
        float y1 = (height + getHeight()) / 2F;
        canvas.drawLine(x, y0, x, y1, progressPaint);
        float dx = height / 2F;
        canvas.drawLine(x, y1, x - dx, y1 - dx, progressPaint);
        canvas.drawLine(x, y1, x + dx, y1 - dx, progressPaint);
    }

    private void drawLoading(Canvas canvas, float progress) {
        progressPaint.setColor(progressColor);
        // The sweep starts at 270 degrees, which is the top of the circle, and goes clockwise. A
        // progress of 0.25 sweeps 90 degrees.
        float y1 = 360 * progress;
        canvas.drawArc(circleRect, 270, y1, true, progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // The radius is inset by half the stroke so the whole ring stays inside the view.
        canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, getWidth() / 2F - strokeWidth / 2F, progressPaint);
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            // Only state 3 removes the view from layout. Every other state makes it visible again.
            setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            invalidate();
        }
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

}
