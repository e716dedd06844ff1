/*
 * Draws a round color swatch that works as a toggle: a filled circle when unchecked, and a stroked
 * ring with a smaller filled dot when checked. The color and starting state come from XML
 * attributes, and setChecked switches the state and requests a redraw.
 */
package com.tormero.photoeditor.view.editor.curve;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class ColorAdjustButton extends View {
    private Paint paint;
    private float radius;

    private boolean isChecked;
    private int color;

    private int viewWidth;
    private int viewHeight;

    public ColorAdjustButton(Context context) {
        this(context, null);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.ColorAdjustButton, 0, 0);
            // colorType 0 to 3 picks white, red, green or blue. Any other value, or creation
            // without attributes, leaves color at its default 0.
            int colorType = typedArray.getInt(AppResources.Styleable.ColorAdjustButton_colorType, 0);

            switch (colorType) {
                case 0:
                    color = Color.WHITE;
                    break;
                case 1:
                    color = Color.RED;
                    break;
                case 2:
                    color = Color.GREEN;
                    break;
                case 3:
                    color = Color.BLUE;
                    break;
            }
            isChecked = typedArray.getBoolean(AppResources.Styleable.ColorAdjustButton_checked, false);
            typedArray.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke width is in pixels and the ring is centered on the radius, so it extends 4 px
        // beyond it.
        paint.setStrokeWidth(8);
        paint.setColor(color);

        radius = DensityUtils.dpToPx(context, 12);
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both shapes are centered on the size recorded in onSizeChanged. Before the first layout
        // that size is 0 and the circle sits at the top-left corner.
        if (isChecked) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius / 2, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Only stores the state and redraws; no listener is notified.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }
}
