/*
 * Draws a corner ribbon: a filled band carrying centred white text, rotated 45 degrees
 * counter-clockwise about the centre of a square view. onMeasure makes the view square,
 * onSizeChanged places the band, and onDraw rotates, shifts and paints it.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class NewTagView extends View {

    private Paint paint;
    private TextPaint textPaint;
    private String text = "New";
    private Rect textRect;
    private RectF bgRect;

    public NewTagView(Context context) {
        this(context, null);
    }

    public NewTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackground(null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF5430);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextSize(DensityUtils.sp2px(context, 16f));

        bgRect = new RectF();
        textRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotation is about the centre; the following translate works in rotated coordinates and
        // moves the band from h/4–h/2 up to 0–h/4 along the rotated axis.
        canvas.rotate(-45f, getWidth() / 2f, getHeight() / 2f);
        canvas.translate(0, -getHeight() / 4f);
        canvas.drawRect(bgRect, paint);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // The baseline sits half the spare height above the band's bottom: for h = 100 the band
        // spans 25 to 50, and a 12 px text height gives 50 - 6.5 = 43.5.
        canvas.drawText(text, bgRect.centerX(),
                bgRect.bottom - (bgRect.height() - textRect.height()) / 2,
                textPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The larger side is forced down to the smaller, so 200 x 120 makes the width exactly 120.
        if (widthSize > heightSize) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The band spans the full width and the second quarter of the height.
        bgRect.set(0, h / 4f, w, h / 2f);
    }

}
