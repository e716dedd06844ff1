/*
 * Draws a checkerboard of 20-pixel squares, alternating white and light gray, under its children,
 * so it shows wherever the children leave transparent areas.
 */
package com.tormero.photoeditor.view.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TransparentFrameLayout extends FrameLayout {
    private Paint paint;
    private RectF rectF;

    /**
     * Side length in pixels of each checker square.
     */
    private float distance = 20;

    public TransparentFrameLayout(Context context) {
        super(context);
        init();
    }

    public TransparentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Checkerboard background behind the children
        for (int i = 0; i < 1000; i++) {
            for (int j = 0; j < 1000; j++) {
                if (j * distance > getWidth())
                    break;

                if ((i + j) % 2 == 0)
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor(0xffdcdcdc);
                rectF.set(j * distance, i * distance, (j + 1) * distance, (i + 1) * distance);
                canvas.drawRect(rectF, paint);
            }

            if (i * distance > getHeight())
                break;
        }

        // Children are drawn after the pattern so they sit on top.
        super.dispatchDraw(canvas);
    }
}
