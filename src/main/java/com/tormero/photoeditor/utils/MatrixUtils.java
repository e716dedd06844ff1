/*
 * Reads translation, scale and rotation from an android Matrix by copying its nine values. It also
 * measures how far a rectangle's center moves when mapped through the matrix; the invert and map
 * helpers only forward to Matrix.
 */
package com.tormero.photoeditor.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixUtils {

    public static float getTranslateX(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    public static float getCenterShiftX(Matrix matrix, RectF bounds) {
        // Maps the bounds center through the matrix and returns the horizontal displacement, so a
        // pure scale about that center gives 0.
        float[] pts = new float[]{bounds.centerX(), bounds.centerY()};
        matrix.mapPoints(pts);
        return pts[0] - bounds.centerX();
    }

    public static void invertMatrix(Matrix matrix, Matrix destination) {
        matrix.invert(destination);
    }

    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }

    public static float getTranslateY(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    public static float getCenterShiftY(Matrix matrix, RectF bounds) {
        float[] pts = new float[]{bounds.centerX(), bounds.centerY()};
        matrix.mapPoints(pts);
        return pts[1] - bounds.centerY();
    }

    public static float getScale(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // Length of the mapped x axis, so rotation does not change it: scale 2 rotated 90 degrees
        // has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.sqrt(Math.pow(matrixValues[Matrix.MSCALE_X], 2) + Math.pow(matrixValues[Matrix.MSKEW_Y], 2));
    }

    public static float getRotation(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // For a pure rotation MSCALE_X is cos and MSKEW_X is -sin, so negating atan2 returns the
        // angle: 30 degrees gives 30.
        return (float) -Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }
}
