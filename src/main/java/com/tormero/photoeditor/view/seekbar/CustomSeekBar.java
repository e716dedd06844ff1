/*
 * Draws a slider whose track, fill and thumb are GradientDrawables styled from XML attributes,
 * with an optional value bubble above the thumb. The constructor fills the inherited range and
 * geometry fields and builds every drawable. onSizeChanged sizes the track, while drawProgress and
 * drawThumb set their bounds on each draw from backgroundRect, thumbRect and progress. When
 * isShowCursor is set, animStart runs an alpha animation whose updates rewrite the bubble colours,
 * and onDraw paints the bubble after the inherited drawing. setEnabled greys out the fill and
 * thumb.
 */
package com.tormero.photoeditor.view.seekbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.RtlUtils;

public class CustomSeekBar extends SeekBar implements ValueAnimator.AnimatorUpdateListener {

    private final int backgroundColor;
    private final int progressColor;
    private final int thumbColor;
    private final int thumbShadowColor;
    private final boolean isShowCursor;
    private final GradientDrawable backgroundDrawable;
    private final GradientDrawable progressDrawable;
    private final GradientDrawable thumbDrawable;
    private final GradientDrawable thumbShadowDrawable;
    /**
     * Unlike the other colours these two are mutable: their alpha starts at 0 and is rewritten on
     * every animation frame by onAnimationUpdate.
     */
    private int cursorBackgroundColor;
    private int cursorTextColor;
    /**
     * cursorPaint, textRect, valueAnimator and cursorRadius are created only when isShowCursor is
     * true, and every use of them sits behind that same flag.
     */
    private Paint cursorPaint;
    private Rect textRect;
    private ValueAnimator valueAnimator;
    private int cursorRadius;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        isDoubleOri = array.getBoolean(R.styleable.CustomSeekBar_isDoubleOri, false);
        // Unset attributes fall back to a range of 100 and a start value of 50; the dimension
        // defaults below are raw pixels, not dp.
        maxProgress = array.getInt(R.styleable.CustomSeekBar_maxProgress, 100);
        progress = array.getInt(R.styleable.CustomSeekBar_progress, 50);
        progressHeight = (int) array.getDimension(R.styleable.CustomSeekBar_progressHeight, 10);
        progressRadius = (int) array.getDimension(R.styleable.CustomSeekBar_progressRadius, 5);
        thumbRadius = (int) array.getDimension(R.styleable.CustomSeekBar_thumbRadius, 20);
        // The drag shadow circle is 3 dp wider in radius than the thumb.
        thumbShadowRadius = thumbRadius + DensityUtils.dp2px(context, 3f);

        backgroundColor = array.getInt(R.styleable.CustomSeekBar_backgroundColor, Color.GRAY);
        progressColor = array.getInt(R.styleable.CustomSeekBar_progressColor, Color.BLUE);
        thumbColor = array.getInt(R.styleable.CustomSeekBar_thumbColor, Color.BLUE);
        // The shadow reuses the thumb colour at alpha 128, about half opacity.
        thumbShadowColor = ColorUtils.setAlphaComponent(thumbColor, 128);

        isShowCursor = array.getBoolean(R.styleable.CustomSeekBar_isShowCursor, false);
        cursorBackgroundColor = array.getColor(R.styleable.CustomSeekBar_cursorBackgroundColor, ContextCompat.getColor(context, R.color.colorPrimary));
        cursorTextColor = array.getColor(R.styleable.CustomSeekBar_cursorTextColor, Color.WHITE);
        // The cursor starts fully transparent and fades in through animStart
        cursorBackgroundColor = ColorUtils.setAlphaComponent(cursorBackgroundColor, 0);
        cursorTextColor = ColorUtils.setAlphaComponent(cursorTextColor, 0);
        array.recycle();

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(backgroundColor);
        backgroundDrawable.setCornerRadius(progressRadius);
        progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setColor(progressColor);
        progressDrawable.setCornerRadius(progressRadius);

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setColor(thumbColor);
        // Corner radius has no effect on an OVAL GradientDrawable; the oval simply fills whatever
        // bounds drawThumb sets.
        thumbDrawable.setCornerRadius(thumbRadius);
        thumbShadowDrawable = new GradientDrawable();
        thumbShadowDrawable.setShape(GradientDrawable.OVAL);
        thumbShadowDrawable.setColor(thumbShadowColor);
        thumbShadowDrawable.setCornerRadius(thumbShadowRadius);

        if (isShowCursor) {
            cursorPaint = new Paint();
            cursorPaint.setTextSize(DensityUtils.sp2px(context, 12f));
            cursorPaint.setTextAlign(Paint.Align.CENTER);
            // This colour never shows, because drawCursor sets the paint colour before drawing
            // both the circle and the text.
            cursorPaint.setColor(Color.CYAN);
            cursorPaint.setAntiAlias(true);
            textRect = new Rect();
            valueAnimator = ObjectAnimator.ofInt();
            valueAnimator.addUpdateListener(this);
            cursorRadius = DensityUtils.dp2px(context, 14f);
        }
    }

    /**
     * Draws a circle of cursorRadius centred one radius above the view's top edge at the thumb's
     * x, then the progress number centred in it. The text baseline sits half the text height below
     * the circle centre, so the digits appear vertically centred. Both colours come from the
     * animated fields, so at alpha 0 nothing is visible.
     */
    private void drawCursor(Canvas canvas) {
        String progressText = String.valueOf(progress);
        cursorPaint.getTextBounds(progressText, 0, progressText.length(), textRect);
        cursorPaint.setColor(cursorBackgroundColor);
        float bx = thumbRect.centerX();
        float by = -cursorRadius;
        canvas.drawCircle(bx, by, cursorRadius, cursorPaint);
        float tx = bx;
        float ty = by + textRect.height() / 2.0f;
        cursorPaint.setColor(cursorTextColor);
        canvas.drawText(progressText, tx, ty, cursorPaint);
    }

    /**
     * Passing true fades the bubble alpha from 0 to 255 and false from 255 to 0; the call does
     * nothing when the cursor is disabled.
     */
    public void animStart(boolean isShow) {
        if (isShowCursor) {
            if (isShow) {
                valueAnimator.setIntValues(0, 255);
            } else {
                valueAnimator.setIntValues(255, 0);
            }
            valueAnimator.start();
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // Relies on the bounds copied in onSizeChanged; this method never sets them itself.
        backgroundDrawable.draw(canvas);
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        // The double-sided mode fills between the track centre and the value, and square corners
        // keep the fill flush at the centre line. Example for LTR, with a track at left 0, width
        // 200 and maxProgress 100: progress 75 gives right = 150 and a fill from 100 to 150;
        // progress 25 gives left = 50 and a fill from 50 to 100; progress 50 falls into the else
        // branch with left = 100, which is an empty fill.
        if (isDoubleOri) {
            progressDrawable.setCornerRadius(0);
            // Fill runs from the centre toward the thumb. Half of maxProgress is treated as the
            // centre value, which matches centerX.
            if (progress > maxProgress / 2) {
                // RTL measures from the right edge instead: progress 75 on the same track gives
                // left = 200 - 150 = 50, filling 50 to 100.
                if (RtlUtils.isRtl()) {
                    int left = (int) (backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width());
                    progressDrawable.setBounds(left, backgroundRect.top, backgroundRect.centerX(), backgroundRect.bottom);
                } else {
                    int right = (int) (backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width());
                    progressDrawable.setBounds(backgroundRect.centerX(), backgroundRect.top, right, backgroundRect.bottom);
                }
            } else {
                if (RtlUtils.isRtl()) {
                    int right = (int) (backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width());
                    progressDrawable.setBounds(backgroundRect.centerX(), backgroundRect.top, right, backgroundRect.bottom);
                } else {
                    int left = (int) (backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width());
                    progressDrawable.setBounds(left, backgroundRect.top, backgroundRect.centerX(), backgroundRect.bottom);
                }
            }
        } else {
            // The radius has to be restored on each draw because the double-sided branch sets it
            // to 0 on this same drawable.
            progressDrawable.setCornerRadius(progressRadius);
            // The single-sided fill grows from the start edge: progress 30 of 100 on a 200 px
            // track fills 0 to 60 in LTR and 140 to 200 in RTL.
            if (RtlUtils.isRtl()) {
                int left = (int) (backgroundRect.right - progress * 1.0f / maxProgress * backgroundRect.width());
                progressDrawable.setBounds(left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
            } else {
                progressDrawable.setBounds(backgroundRect.left, backgroundRect.top, (int) (backgroundRect.left + progress * 1.0f / maxProgress * backgroundRect.width()), backgroundRect.bottom);
            }
        }
        progressDrawable.draw(canvas);
    }

    @Override
    protected void drawThumb(Canvas canvas) {
        // The translucent shadow is painted only during a drag and before the thumb, so the thumb
        // covers its centre.
        if (isDrag) {
            thumbShadowDrawable.setBounds(thumbShadowRect);
            thumbShadowDrawable.draw(canvas);
        }
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame keeps the RGB of both cursor colours and swaps in the animated alpha, so the
        // bubble and its text fade together.
        int alpha = (int) animation.getAnimatedValue();
        cursorTextColor = Color.argb(alpha, Color.red(cursorTextColor), Color.green(cursorTextColor), Color.blue(cursorTextColor));
        cursorBackgroundColor = Color.argb(alpha, Color.red(cursorBackgroundColor), Color.green(cursorBackgroundColor), Color.blue(cursorBackgroundColor));
        // While the bar is pressed, this listener does not request a redraw itself.
        if (!isPressed()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bubble is drawn last so that it sits over the track and the thumb.
        if (isShowCursor) {
            drawCursor(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is the only place the track drawable gets its bounds, so the track follows the view
        // size only through this callback.
        backgroundDrawable.setBounds(backgroundRect);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the fill and thumb change colour; the track keeps backgroundColor, and enabling
        // again restores the attribute colours.
        if (enabled) {
            progressDrawable.setColor(progressColor);
            thumbDrawable.setColor(thumbColor);
        } else {
            progressDrawable.setColor(Color.GRAY);
            thumbDrawable.setColor(Color.GRAY);
        }
        invalidate();
    }

}
