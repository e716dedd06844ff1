/*
 * Draws the normal button text and then, while the ad flag is set, paints a filled circle badge
 * with centred "AD" text over the top right corner. setShowAd only stores the flag and
 * invalidates, so the badge appears or disappears on the next draw.
 */
package com.tormero.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;

/**
 * The AI cutout button. While an ad must be watched before the AI cutout runs, it shows a
 * small "AD" badge in its top right corner.
 */
public class AiSegmentButton extends AppCompatTextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showAd;

    public AiSegmentButton(Context context) {
        this(context, null);
    }

    public AiSegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(0xFFFF9800);
        badgeTextPaint.setColor(Color.WHITE);
        // The badge text size is 8sp in pixels, and onDraw also uses it as the badge radius, so
        // this one value sets the size of the whole badge.
        badgeTextPaint.setTextSize(DensityUtils.sp2px(context, 8f));
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAd) {
            // The circle touches the top and right edges because its centre sits one radius in
            // from each. For example, 16px text in a 200px wide button gives a radius-16 circle
            // centred at (184, 16).
            float r = badgeTextPaint.getTextSize();
            float cx = getWidth() - r;
            canvas.drawCircle(cx, r, r, badgePaint);
            // ascent is negative, so subtracting half of descent+ascent moves the baseline down
            // until the glyphs' vertical middle sits on the circle centre.
            canvas.drawText("AD", cx, r - (badgeTextPaint.descent() + badgeTextPaint.ascent()) / 2f, badgeTextPaint);
        }
    }
}
