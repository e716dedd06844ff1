/*
 * Builds drawables in code: rounded rectangles, pressed-state backgrounds and a two-layer progress
 * drawable. Pressed-state backgrounds use RippleDrawable on API 21 and later and fall back to
 * StateDrawableUtil's state lists before that. Each fallback draws the pressed color with its
 * alpha replaced by 26, so 0xFF2196F3 becomes 0x1A2196F3. Each ripple pairs its content with a
 * mask of the same shape, which keeps the ripple inside that shape.
 */
package com.lb.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

import java.util.Arrays;

/**
 * 用于在代码中创建 Drawable。
 * 
 */
public class DrawableFactory {


    /**
     * 创建圆角矩形图片。
     * 
     * @param radius
     *            圆角角度半径。单位为像素。
     * @param color
     *            颜色。
     */
    public static Drawable createRoundRectDrawable(float radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * 创建按压波纹效果，在 21 以下使用按压状态切换。
     * 
     */
    public static Drawable createRippleDrawable(int backgroundColor, int pressedRippleColor) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorDrawable clip = new ColorDrawable(backgroundColor);
            // The mask only limits where the ripple is drawn. The ripple color comes from a
            // single-color ColorStateList.
            final ShapeDrawable mask = new ShapeDrawable(new RectShape());
            drawable = new RippleDrawable(ColorStateList.valueOf(pressedRippleColor), clip, mask);
        } else {
            // Before API 21, pressing switches to a flat faded color instead of animating.
            drawable = StateDrawableUtil.createSolidStateDrawable(backgroundColor, ColorUtils.setAlphaComponent(pressedRippleColor, 26));
        }
        return drawable;
    }

    public static Drawable createRippleRoundRectDrawable(int backgroundColor, int pressedRippleColor, float cornerRadius) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setColor(backgroundColor);
            float[] rect = new float[8];
            // RoundRectShape takes eight values, an x and a y radius for each of the four corners.
            // Filling all eight with the same radius matches the content's uniform corners.
            Arrays.fill(rect, cornerRadius);
            RoundRectShape shape = new RoundRectShape(rect, null, null);
            ShapeDrawable mask = new ShapeDrawable(shape);
            drawable = new RippleDrawable(ColorStateList.valueOf(pressedRippleColor), gradientDrawable, mask);
        } else {
            drawable = StateDrawableUtil.createRoundRectStateDrawable(backgroundColor, ColorUtils.setAlphaComponent(pressedRippleColor, 26), cornerRadius);
        }
        return drawable;
    }



    /**
     * 创建水平进度图片：底层为背景色，上层为按进度水平裁剪的进度色。
     * 
     * @param startColor
     *            背景颜色。
     * @param endColor
     *            进度颜色。
     * @param radius
     *            全圆角半径。单位为像素。
     */
    public static Drawable createGradientDrawable(int startColor, int endColor, int radius) {
        // Each color is repeated in its array, so each gradient draws one solid color.
        GradientDrawable leftDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, startColor});
        leftDrawable.setCornerRadius(radius);
        GradientDrawable rightDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {endColor, endColor});
        rightDrawable.setCornerRadius(radius);
        // The ClipDrawable reveals the upper layer from the start edge according to its level,
        // from 0 (hidden) to 10000 (full). At level 5000, half the width shows endColor.
        Drawable layerDrawable = createLayerDrawable(leftDrawable, new ClipDrawable(rightDrawable, Gravity.START, ClipDrawable.HORIZONTAL));
        return layerDrawable;
    }

    /**
     * 创建下层叠加上层效果。
     * 
     */
    public static Drawable createLayerDrawable(Drawable lower, Drawable upper) {
        Drawable[] layers = new Drawable[2];
        layers[0] = lower;
        layers[1] = upper;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // These ids let a ProgressBar find the background and progress layers and drive the clip
        // level of the second one.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    public static Drawable createOvalRippleDrawable(int backgroundColor, int pressedRippleColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(backgroundColor);
        Drawable result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ShapeDrawable mask = new ShapeDrawable(new OvalShape());
            result = new RippleDrawable(ColorStateList.valueOf(pressedRippleColor), gradientDrawable, mask);
        } else {
            // Before API 21, a second oval in the faded pressed color is shown while pressed.
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setShape(GradientDrawable.OVAL);
            pressedDrawable.setColor(ColorUtils.setAlphaComponent(pressedRippleColor, 26));
            result = StateDrawableUtil.createStateDrawable(gradientDrawable, pressedDrawable);
        }
        return result;
    }
}
