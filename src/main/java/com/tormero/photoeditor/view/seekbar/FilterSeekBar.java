/*
 * Draws a slider for filter values in one of two looks chosen by setType. DEFAULT paints a solid
 * track, a progress fill and a plain thumb with a drag shadow. Any other type paints the track and
 * a ring around the thumb with a horizontal colour gradient and draws no fill. Geometry and
 * colours are fixed in the constructor rather than read from attributes. The gradient shader spans
 * the view width, so onSizeChanged rebuilds it from the stored colours, and in RTL layouts the
 * gradient is drawn mirrored around the view centre.
 */
package com.tormero.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.RtlUtils;

public class FilterSeekBar extends SeekBar {

    /**
     * Any type value other than DEFAULT is drawn in the gradient look.
     */
    public static final int DEFAULT = 0;
    public static final int GRADIENT = 1;

    private final RectF backgroundRectF = new RectF();
    private final RectF progressRectF = new RectF();
    private final int backgroundColor;
    private final int progressColor;
    private final int thumbColor;
    private final int thumbShadowColor;
    private final Paint defaultPaint;
    private final Paint gradientPaint;
    private int type;
    /**
     * Kept so the shader can be rebuilt for a new width in onSizeChanged; it starts as blue to
     * red.
     */
    private int[] colors;

    public FilterSeekBar(Context context) {
        this(context, null);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The range 0..100 with a start value of 50 is fixed here, and the literal 50 in
        // drawProgress and drawThumb relies on it as the midpoint.
        isDoubleOri = false;
        maxProgress = 100;
        progress = 50;
        progressHeight = DensityUtils.dp2px(context, 4f);
        progressRadius = DensityUtils.dp2px(context, 2f);

        thumbRadius = DensityUtils.dp2px(context, 10f);
        thumbShadowRadius = thumbRadius + DensityUtils.dp2px(context, 3f);

        backgroundColor = ContextCompat.getColor(context, R.color.seekbar_background);
        progressColor = ContextCompat.getColor(context, R.color.colorPrimary);
        thumbColor = ContextCompat.getColor(context, R.color.colorPrimary);
        thumbShadowColor = ColorUtils.setAlphaComponent(thumbColor, 128);

        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colors = new int[]{Color.BLUE, Color.RED};
    }

    /**
     * Returns a new two-colour array on each call, which can be passed straight to
     * setGradientColor.
     */
    public int[] getColorTemperatureColors() {
        return new int[]{0xFF4A4CC3, 0xFFFFB900};
    }

    /**
     * Returns a new array that starts and ends with red, so a gradient built from it has the same
     * colour at both ends.
     */
    public int[] getHueColors() {
        return new int[]{Color.RED, 0xFFFFFE00, 0xFF01FF00, 0xFF00FDFF, 0xFF0100FF, 0xFFFE00FF, Color.RED};
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if (type == DEFAULT) {
            defaultPaint.setColor(backgroundColor);
            canvas.drawRoundRect(backgroundRectF, progressRadius, progressRadius, defaultPaint);
        } else {
            // Scaling by (-1, 1) about the view centre maps x to getWidth() - x, so the gradient
            // runs right to left; save and restore keep the flip out of later drawing.
            if (RtlUtils.isRtl()) {
                // Mirror the gradient for right-to-left layouts
                canvas.save();
                canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
                canvas.drawRoundRect(backgroundRectF, progressRadius, progressRadius, gradientPaint);
                canvas.restore();
            } else {
                canvas.drawRoundRect(backgroundRectF, progressRadius, progressRadius, gradientPaint);
            }
        }
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        // The gradient look draws no fill at all; the gradient track itself stands for the range.
        if (type == DEFAULT) {
            defaultPaint.setColor(progressColor);
            if (isDoubleOri) {
                // The double-sided fill runs between the track centre and the value: in LTR,
                // progress 80 on a 200 px track starting at 0 fills 100 to 160, and progress 50
                // gives an empty rect.
                if (progress > 50) {
                    if (RtlUtils.isRtl()) {
                        progressRectF.set(backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.top,
                                backgroundRect.centerX(), backgroundRect.bottom);
                    } else {
                        progressRectF.set(backgroundRect.centerX(), backgroundRect.top,
                                backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.bottom);
                    }
                } else {
                    if (RtlUtils.isRtl()) {
                        progressRectF.set(backgroundRect.centerX(), backgroundRect.top,
                                backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.bottom);
                    } else {
                        progressRectF.set(backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.top,
                                backgroundRect.centerX(), backgroundRect.bottom);
                    }
                }
                // Square corners here keep the fill flush at the centre; the single-sided fill
                // below uses rounded ones.
                canvas.drawRect(progressRectF, defaultPaint);
            } else {
                if (RtlUtils.isRtl()) {
                    progressRectF.set(backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.top,
                            backgroundRect.right, backgroundRect.bottom);
                } else {
                    progressRectF.set(backgroundRect.left, backgroundRect.top,
                            backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width(), backgroundRect.bottom);
                }
                canvas.drawRoundRect(progressRectF, progressRadius, progressRadius, defaultPaint);
            }
        }
    }

    @Override
    protected void drawThumb(Canvas canvas) {
        // In DEFAULT the shadow shows only while dragging, but in the gradient look the gradient
        // ring is always drawn, giving the thumb a coloured outline thumbShadowRadius -
        // thumbRadius wide.
        if (type == DEFAULT) {
            if (isDrag) {
                defaultPaint.setColor(thumbShadowColor);
                canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), thumbShadowRadius, defaultPaint);
            }
        } else {
            if (RtlUtils.isRtl()) {
                canvas.save();
                canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
                // Mirroring turns x into getWidth() - x. The added term, +100 for progress 75 on a
                // 200 px track and 0 at progress 50, shifts the centre before the flip so the ring
                // lands back under the thumb while its shader colours come out mirrored.
                canvas.drawCircle(thumbRect.centerX() + (progress - 50) * 2.0f / maxProgress * backgroundRect.width(), thumbRect.centerY(), thumbShadowRadius, gradientPaint);
                canvas.restore();
            } else {
                canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), thumbShadowRadius, gradientPaint);
            }
        }
        // The solid thumb is drawn last in both looks, on top of any shadow or ring.
        defaultPaint.setColor(thumbColor);
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), thumbRadius, defaultPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundRectF.set(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        // Rebuilding here gives the shader the current width; a shader built before layout used a
        // width of 0.
        setGradientColor(colors);
    }

    public void setGradientColor(int... colors) {
        this.colors = colors;
        // Colours are spaced evenly from x 0 to getWidth(), and MIRROR tiling reflects them beyond
        // that; LinearGradient requires at least two colours.
        LinearGradient gradient = new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.MIRROR);
        gradientPaint.setShader(gradient);
    }

    public void setType(int type) {
        // Only a redraw is needed, because both looks draw from state that onSizeChanged keeps up
        // to date.
        this.type = type;
        invalidate();
    }

}
