/*
 * Computes the rectangle an origin rectangle should occupy inside a destination for a scale type,
 * without changing either input. getFitRect wraps computeFitRect for a size placed at the origin.
 */
package com.lb.library;

import android.graphics.RectF;

/**
 * 缩放工具
 */
public class ScaleUtils {

    public static RectF getFitRect(float paramRawAuthoredWidth, float paramRawAuthoredHeight, RectF paramRect, ScaleType paramScaleType) {
        RectF paramAuthoredRect = new RectF(0, 0, paramRawAuthoredWidth, paramRawAuthoredHeight);
        return computeFitRect(paramAuthoredRect, paramRect, paramScaleType);
    }

    public static RectF computeFitRect(RectF originRect, RectF destRect, ScaleType scaleType) {
        RectF result = new RectF();
        // Either rectangle being empty yields an empty result, which MatrixUtils treats as no
        // transform.
        if (originRect.isEmpty() || destRect.isEmpty()) {
            return result;
        }
        ScaleUtils.ScaleType realScaleType = scaleType;
        float ratio, newHeight, newWidth;
        if (realScaleType == ScaleUtils.ScaleType.CENTER_INSIDE) {
            // Resolved to FIT_CENTER when the origin is larger than the destination on either
            // side, otherwise to CENTER so the origin keeps its size.
            if (destRect.width() < originRect.width() || destRect.height() < originRect.height()) {
                realScaleType = ScaleUtils.ScaleType.FIT_CENTER;
            } else {
                realScaleType = ScaleUtils.ScaleType.CENTER;
            }
        }
        if (realScaleType == ScaleUtils.ScaleType.FIT_CENTER) {
            result.set(destRect);
            // Compares aspect ratios by cross-multiplying instead of dividing, and a relatively
            // wider origin keeps the destination width. For example, origin 200x100 in dest
            // 0,0,100,100 gives 20000 versus 10000, so height 50, top 25 and bottom 75.
            if (!(originRect.width() * destRect.height() < originRect.height() * destRect.width())) {
                ratio = originRect.height() / originRect.width();
                newHeight = ratio * destRect.width();
                result.top = destRect.centerY() - newHeight / 2f;
                result.bottom = result.top + newHeight;
                return result;
            } else {
                ratio = originRect.width() / originRect.height();
                newWidth = ratio * destRect.height();
                result.left = destRect.centerX() - newWidth / 2f;
                result.right = result.left + newWidth;
                return result;
            }
        } else if (realScaleType == ScaleUtils.ScaleType.CENTER_CROP) {
            result.set(destRect);
            // Makes the opposite choice, so the result covers the destination and overflows one
            // side. The same 200x100 origin in 0,0,100,100 gets width 200, left -50 and right 150.
            if (originRect.width() * destRect.height() < originRect.height() * destRect.width()) {
                ratio = originRect.height() / originRect.width();
                newHeight = ratio * destRect.width();
                result.top = destRect.centerY() - newHeight / 2f;
                result.bottom = result.top + newHeight;
                return result;
            } else {
                ratio = originRect.width() / originRect.height();
                newWidth = ratio * destRect.height();
                result.left = destRect.centerX() - newWidth / 2f;
                result.right = result.left + newWidth;
                return result;
            }
        } else if (realScaleType == ScaleUtils.ScaleType.CENTER) {
            result.set(originRect);
            // Keeps the origin size and positions it by half the size difference on each axis.
            result.offsetTo((destRect.width() - originRect.width()) / 2f, (destRect.height() - originRect.height()) / 2f);
            return result;
        }
        // A null scale type reaches here and simply returns the destination.
        result.set(destRect);
        return result;
    }

    public enum ScaleType {
        FIT_CENTER,
        CENTER_INSIDE,
        CENTER_CROP,
        CENTER
    }
}
