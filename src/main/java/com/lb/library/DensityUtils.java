/*
 * Converts dp and sp to whole pixels, rounding to nearest, and measures text from Paint font
 * metrics; the dpToPx, dip, toPx and spToPx names call dp2px or sp2px.
 */
package com.lb.library;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * dp / sp 到像素的换算。
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.625
        // is 26.25, plus 0.5 is 26.75, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // applyDimension includes the user's font scale; the result is rounded the same way as
        // dp2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    /**
     * 文字高度（ascent 到 descent）。
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full height; ceil rounds up so the
        // glyphs are not clipped.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 让文字在 centerY 上垂直居中时的基线位置。
     */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: ascent -30 and descent 8 give centerY - (-22 / 2) = centerY + 11, so the
        // baseline sits below the center.
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
