/*
 * Shows a small dot under the text to mark selection. setSelected switches the text color between
 * the theme color and the normal text color. While the view is selected, onDraw adds a filled dot
 * in the theme color, centered horizontally at the bottom edge. Every constructor calls init,
 * which builds the paint and radius once, so drawing creates no objects.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class TextViewIndicator extends AppCompatTextView {


    /**
     * Anti-aliased fill paint in the theme color, used only for the selection dot.
     */
    private Paint paint;

    /**
     * Dot radius, 2dp converted to pixels; it is also the distance of the dot's center above the
     * bottom edge.
     */
    private int radius;

    public TextViewIndicator(Context context) {
        super(context);
        init();
    }

    public TextViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.theme_color));
        radius = DensityUtils.dp2px(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Placing the center one radius above the bottom makes the circle touch the bottom
            // edge; for example, with height 100px and radius 6px the center is at y 94 and the
            // dot spans y 88 to 100.
            canvas.drawCircle(getWidth() / 2F, getHeight() - radius, radius, paint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call stores the selected state that onDraw reads for the dot, and the text
        // color is swapped here rather than in onDraw.
        super.setSelected(selected);
        setTextColor(selected ? ContextCompat.getColor(getContext(), AppResources.ColorRes.theme_color) :
                ContextCompat.getColor(getContext(), AppResources.ColorRes.text_color_normal));
    }
}
