/*
 * Plane geometry for touch gestures: distances, scale ratios and signed angles between points,
 * plus MotionEvent wrappers that read only the first two pointers. The scale and angle helpers
 * come in two forms: one measures two points against a shared pivot, and the other compares two
 * separate point pairs. Each form returns how the second measurement relates to the first.
 */
package com.tormero.photoeditor.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.google.android.material.math.MathUtils;

public class GestureMath {

    public static float distance(float x1, float y1, float x2, float y2) {
        return MathUtils.dist(x1, y1, x2, y2);
    }

    /**
     * Ratio of the second point's distance from the pivot to the first's: with pivot (0,0), first
     * (3,4) at 5 and second (6,8) at 10, the result is 2. A first point on the pivot makes the
     * divisor zero, so float division gives Infinity or NaN.
     */
    public static float scaleBetween(float pivotX, float pivotY, float x1, float y1, float x2, float y2) {
        float dx1 = Math.abs(x1 - pivotX);
        float dy1 = Math.abs(y1 - pivotY);
        float dist1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        float dx2 = Math.abs(x2 - pivotX);
        float dy2 = Math.abs(y2 - pivotY);
        float dist2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        return dist2 / dist1;
    }

    public static float scaleBetweenPairs(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dx1 = Math.abs(x1 - x2);
        float dy1 = Math.abs(y1 - y2);
        float dist = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        float dx2 = Math.abs(x3 - x4);
        float dy2 = Math.abs(y3 - y4);
        float newDist = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        return newDist / dist;
    }

    public static float getPointerDistance(MotionEvent event) {
        // A null event or a single pointer yields 0 instead of throwing, and pointers past index 1
        // are ignored.
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }

        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        return distance(x, y, x2, y2);
    }

    public static void getMidPoint(MotionEvent event, PointF outMidPoint) {
        // There is no null check here; with fewer than two pointers the output is reset to (0,0).
        if (event.getPointerCount() < 2) {
            outMidPoint.set(0, 0);
            return;
        }
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        outMidPoint.set(x / 2, y / 2);
    }

    public static float angle(float originX, float originY, float targetX, float targetY) {
        // Direction from target to origin in degrees within (-180, 180]: origin (0,0) and target
        // (1,0) give atan2(0, -1), which is 180.
        double angle = Math.atan2(originY - targetY, originX - targetX);
        return (float) Math.toDegrees(angle);
    }

    public static float angleDifference(float pivotX, float pivotY, float x1, float y1, float x2, float y2) {
        float angle1 = (float) Math.atan2(y1 - pivotY, x1 - pivotX);
        float angle2 = (float) Math.atan2(y2 - pivotY, x2 - pivotX);
        // The remainder keeps the difference within (-360, 360), and the checks fold it into
        // [-180, 180]. For example, with pivot (0,0), first (1,0) at 0 degrees and second (0,1) at
        // 90, the difference is -90 and 90 is returned. That is clockwise on screen, because
        // Android's y axis points down.
        float angle = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return -angle;
    }

    public static float angleBetweenPairs(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float angle1 = (float) Math.atan2(y1 - y2, x1 - x2);
        float angle2 = (float) Math.atan2(y3 - y4, x3 - x4);
        float angle = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return -angle;
    }

    public static float getPointerAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }

        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        // Measures the direction from pointer 1 toward pointer 0, so swapping the fingers shifts
        // the result by 180 degrees.
        return angle(x, y, x2, y2);
    }
}
