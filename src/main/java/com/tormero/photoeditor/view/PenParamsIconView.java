/*
 * Draws a 24 dp icon in one of three shapes chosen by setType. It uses the theme colour when
 * selected and black otherwise. setType picks the shape and sets or clears a blur mask, setSelect
 * sets the colour, and onDraw reads both through the shared paint.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class PenParamsIconView extends View {

    private Paint paint;
    private RectF rectF;
    private int themeColor;
    private int defaultColor = Color.BLACK;
    private int viewSize;

    public PenParamsIconView(Context context) {
        this(context, null);
    }

    public PenParamsIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenParamsIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeColor = ContextCompat.getColor(context, AppResources.ColorRes.theme_color);
        rectF = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Type 0 draws a 3 x 3 grid of cells, each a quarter of the view, offset by half a cell so
        // it is centred. Only cells where x + y is even are filled, five in all; for 24 px, cells
        // are 6 px and the grid spans 3 to 21.
        if (type == 0) {
            final float gridSize = viewSize / 4f;
            paint.setStyle(Paint.Style.FILL);

            canvas.save();
            canvas.translate(gridSize / 2f, gridSize / 2f);
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    if ((x + y) % 2 == 0) {
                        rectF.set(gridSize * x, gridSize * y, gridSize * (x + 1), gridSize * (y + 1));
                        canvas.drawRect(rectF, paint);
                    }
                }
            }
            canvas.restore();
        } else if (type == 1) {
            // Type 1 draws a 4 px ring inset 3 px from the edge, with a filled dot of half the
            // radius at the centre.
            final float d = viewSize / 2f;
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(d, d, d - 3, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(d, d, d / 2f, paint);
        } else if (type == 2) {
            // Type 2 draws a filled disc inset 2 px, softened by the blur mask that setType
            // installs.
            final float rw = viewSize / 2f;
            paint.setStrokeWidth(rw);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rw, rw, rw - 2, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is always 24 dp, whatever the parent's measure specs allow.
        viewSize = DensityUtils.dp2px(getContext(), 24f);
        setMeasuredDimension(viewSize, viewSize);
    }

    public void setSelect(boolean select) {
        isSelect = select;
        paint.setColor(isSelect ? themeColor : defaultColor);
        invalidate();
    }

    /**
     * Defaults to 0; values other than 0, 1 and 2 draw nothing.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
        // Only type 2 uses a blur, with a 2 dp radius; the mask stays on the shared paint until
        // setType changes it.
        if (type == 0 || type == 1) {
            paint.setMaskFilter(null);
        } else if (type == 2) {
            paint.setMaskFilter(new BlurMaskFilter(DensityUtils.dp2px(getContext(), 2f), BlurMaskFilter.Blur.NORMAL));
        }
        invalidate();
    }
}
