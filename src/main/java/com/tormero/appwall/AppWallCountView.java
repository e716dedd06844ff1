/*
 * Draws a short text, such as a count, centred horizontally in a square view sized from the text
 * height; one-character text uses the full 8 dp size and longer text 72% of it.
 */
package com.tormero.appwall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AppWallCountView extends View {

    private String text = "7";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        // Converted once here and truncated to whole pixels by dp2px; at density 2.0 this gives 16
        // px.
        textSize = dp2px(getContext(), 8);
    }

    /**
     * applyDimension multiplies by the display density and the int cast drops any fraction, so 8
     * dp at density 1.5 becomes 12.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Example: with top -10, bottom 3, descent 2 and centerY 10 this returns 10 - 2 + 6.5 = 14.5.
     */
    public static float getTextBaseLine(Paint paint, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return centerY - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null && text.length() > 1) {
            paint.setTextSize(textSize * 0.72f);
            canvas.drawText(text, getWidth() / 2.0f, getTextBaseLine(paint, getHeight() / 2.0f) - 0.5f, paint);
        } else {
            paint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2.0f - 0.5f, getTextBaseLine(paint, getHeight() / 2.0f) - 2.0f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        // Ignores the parent's specs and forces both sides to the full-size text height plus 3 dp,
        // so the view is always square.
        int measureSpec = MeasureSpec.makeMeasureSpec(getTextHeight(paint) + dp2px(getContext(), 3),
                MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

    public void setText(String text) {
        this.text = text;
        this.invalidate();
    }

}
