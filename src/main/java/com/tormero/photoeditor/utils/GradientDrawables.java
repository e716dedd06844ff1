/*
 * Builds new rectangle GradientDrawable instances on each call. It covers solid fills with one
 * corner radius or with a radius per corner, a radial gradient anchored at the bottom centre, and
 * a linear gradient. The linear gradient's direction comes from a small integer code that
 * toOrientation maps.
 */
package com.tormero.photoeditor.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientDrawables {

    public static Drawable createRoundedSolid(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }

    /**
     * cornerRadii uses GradientDrawable's eight-value layout: an x and a y radius for top-left,
     * top-right, bottom-right and bottom-left, in that order.
     */
    public static Drawable createCornerRadiiSolid(int color, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    public static Drawable createRadialGradient(int[] colors, float gradientRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setColors(colors);
        gradientDrawable.setGradientCenter(0.5f, 1f); // 设置射线的中点位置
        // With the centre on the bottom edge, only the upper half of the circle falls inside the
        // bounds.
        gradientDrawable.setGradientRadius(gradientRadius);
        return gradientDrawable;
    }

    public static Drawable createLinearGradient(int[] colors, int gradientAngle) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(toOrientation(gradientAngle));
        return gradientDrawable;
    }

    /**
     * Maps codes 0 to 6 to fixed directions; 4 gives LEFT_RIGHT. Every other value, including 7,
     * negatives and anything larger such as 9, falls through to BOTTOM_TOP.
     */
    public static GradientDrawable.Orientation toOrientation(int gradientAngle) {
        if (gradientAngle == 0) {
            return GradientDrawable.Orientation.TL_BR;
        }
        if (gradientAngle == 1) {
            return GradientDrawable.Orientation.TR_BL;
        }
        if (gradientAngle == 2) {
            return GradientDrawable.Orientation.BL_TR;
        }
        if (gradientAngle == 3) {
            return GradientDrawable.Orientation.BR_TL;
        }
        if (gradientAngle == 4) {
            return GradientDrawable.Orientation.LEFT_RIGHT;
        }
        if (gradientAngle == 5) {
            return GradientDrawable.Orientation.RIGHT_LEFT;
        }
        if (gradientAngle == 6) {
            return GradientDrawable.Orientation.TOP_BOTTOM;
        }
        return GradientDrawable.Orientation.BOTTOM_TOP;
    }
}
