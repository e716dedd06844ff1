/*
 * Draws one short string centred in a square view whose side is the text height plus padding. The
 * constructor reads the text size and padding from styled attributes. onMeasure sizes the square
 * with the paint at full text size. onDraw shrinks the font to 72 percent when the string has more
 * than one character, so longer strings fit the same square. setText and setTextColor change state
 * and invalidate so the view redraws.
 */
package com.tormero.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormero.base.ResourceIds;

public class AppWallSettingCountView extends View {
    /**
     * Defaults that the constructor keeps when the styled attributes are absent, because
     * getDimension then returns the value passed in.
     */
    private float textPadding = 6.0f;
    private float textSize = 16.0f;

    //显示的内容
    private String text = "7";

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public AppWallSettingCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrIds023);
        textSize = ta.getDimension(1, textSize);
        textPadding = ta.getDimension(0, textPadding);
        ta.recycle();
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Centres text vertically on centerY: it starts at centerY, subtracts the descent and adds
     * half the full top-to-bottom font height. Example: top -20, bottom 5, descent 4, centerY 30
     * gives 30 - 4 + 12.5 = 38.5.
     */
    public static float getTextBaseLine(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = centerY - fm.descent;
        baseline += (fm.bottom - fm.top) / 2;
        return baseline;
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so the difference is the positive line height, rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null && text.length() > 1) {
            // More than one character: the font is 72 percent of the configured size and the
            // baseline is raised by half a pixel.
            paint.setTextSize(textSize * 0.72f);
            float baseline = getTextBaseLine(paint, getHeight() / 2.0f) - 0.5f;
            canvas.drawText(text,getWidth() / 2.0f,baseline,paint);
        } else if (text != null) {
            paint.setTextSize(textSize);
            // One character at full size: the baseline is raised 2 px and x is shifted half a
            // pixel left. An empty string also takes this branch.
            float baseline = getTextBaseLine(paint, getHeight() / 2.0f) - 2f;
            canvas.drawText(text,getWidth() / 2.0f - 0.5f,baseline,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is reset here because onDraw may have left the paint at the reduced size.
        paint.setTextSize(textSize);
        int size = (int) (getTextHeight(paint) + textPadding);
        // Both specs are forced to EXACTLY with the same size, so the parent's constraints are
        // ignored and the view is always square. Example: text height 19 and padding 6 give a 25
        // px square.
        int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
