/*
 * Draws a short rounded underline in the theme color while the view is selected. The line is drawn
 * with the view's own text paint, so onDraw first restores that paint's color to the current text
 * color, then draws the text, and only then switches the paint to line settings.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class UnderLineTextView extends AppCompatTextView {

    /**
     * Stroke thickness of the underline, 2dp in pixels; it is also how far the line's center sits
     * above the bottom edge.
     */
    private int lineWidth;
    private int lineColor;

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = DensityUtils.dp2px(context, 2.0f);
        lineColor = context.getResources().getColor(AppResources.ColorRes.theme_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line drawing below leaves lineColor on the shared text paint, so without this reset
        // the next frame's text would take the line color.
        getPaint().setColor(getCurrentTextColor());
        super.onDraw(canvas);
        if (isSelected()) {
            getPaint().setStrokeCap(Paint.Cap.ROUND);
            getPaint().setColor(lineColor);
            getPaint().setStrokeWidth(lineWidth);
            // Shifting right by 2 divides by 4, so the line runs from a quarter to three quarters
            // of the width; for example, a 200px width gives x 50 to 150.
            canvas.drawLine(getWidth() >> 2, getHeight() - lineWidth,
                    getWidth() * 3 >> 2, getHeight() - lineWidth, getPaint());
        }
    }
}
