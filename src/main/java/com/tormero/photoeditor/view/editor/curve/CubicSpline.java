/*
 * Evaluates a natural cubic spline through the control points stored in points[0..pointCount-1],
 * turning curve dots into output levels. Callers fill points and pointCount directly, then call
 * interpolate once per input. Each call sorts the points by x in place and solves the
 * second-derivative system again before evaluating the segment containing the input, so nothing is
 * cached between calls.
 */
package com.tormero.photoeditor.view.editor.curve;

/**
 * 三次样条曲线-插值函数
 */
public class CubicSpline {
    /**
     * Fixed capacity of 50 (x, y) pairs; every work array in interpolate has the same size.
     */
    int[][] points = new int[50][2];
    int pointCount = 0;
    int extra = 0;

    /**
     * Interpolates between the control points held in {@code points}
     * with a cubic spline.
     *
     * @param input
     * @return the interpolated location
     */
    public double interpolate(int input) {
        int j;
        double h[] = new double[50];
        double u[] = new double[50];
        double d[] = new double[50];
        double e[] = new double[50];
        double p[] = new double[50];
        double m[] = new double[50];
        /* ********************************************************
         *  First sort the two-Dimensional points array
         * ********************************************************
         */
        for (int i = 0; i < pointCount - 1; i++) {
            // Bubble sort by x, swapping y along with x so each pair stays together.
            for (j = pointCount - 2; j >= i; j--) {
                if (points[j + 1][0] < points[j][0]) {
                    // Swap the two
                    int t = points[j + 1][0];
                    points[j + 1][0] = points[j][0];
                    points[j][0] = t;
                    t = points[j + 1][1];
                    points[j + 1][1] = points[j][1];
                    points[j][1] = t;
                }
            }
        }
        /* *******************************************************
         *  Continue standard cubic spline algorithm
         * ********************************************************
         */
        for (int i = 0; i <= pointCount - 2; i++) u[i] = points[i + 1][0] - points[i][0];
        // u holds segment widths; h and p are the forward sweep of a tridiagonal solve for the
        // second derivatives m at interior points, with d the segment slopes and e six times the
        // change in slope.
        h[1] = 2 * (u[0] + u[1]);
        for (int i = 2; i <= pointCount - 2; i++) h[i] = 2 * (u[i - 1] + u[i]) - (u[i - 1] * u[i - 1] / h[i - 1]);
        for (int i = 1; i <= pointCount - 1; i++)
            d[i] = (points[i][1] - points[i - 1][1]) / u[i - 1];
        for (int i = 1; i <= pointCount - 2; i++) e[i] = 6 * (d[i + 1] - d[i]);
        p[1] = e[1];
        for (int i = 2; i <= pointCount - 2; i++) p[i] = e[i] - p[i - 1] * u[i - 1] / h[i];
        m[pointCount - 2] = p[pointCount - 2] / h[pointCount - 2];
        for (int i = pointCount - 3; i >= 1; i--) m[i] = (p[i] - u[i] * m[i + 1]) / h[i];
        // Natural boundary: zero second derivative at both end points. With only two points m
        // stays zero and the curve is the straight line between them, e.g. (0,0),(255,255) gives
        // interpolate(100) = 100.
        m[0] = 0.0;
        m[pointCount - 1] = 0.0;
        // The end points of the range are returned unchanged
        if (input == 255) return input;
        // Inputs 0 and 255 return before the segment search whatever the dots' y values are, which
        // is why ColorAdjustHelper takes those two entries from the dots instead.
        if (input == 0) return input;
        // Locate the segment i for which
        // points[i][0] <= input < points[i+1][0]
        double coef[] = new double[50];
        for (int i = 0; i <= pointCount - 2; i++) {
            // Picks the first segment whose right end lies beyond the input; an input at or past
            // the last x falls through to return 0.
            if (input < points[i + 1][0]) {
                coef[i] = (d[i + 1] - m[i + 1] * u[i] / 6 - m[i] * u[i] / 3);
                // Cubic in t = input - x[i]: y[i] + coef*t + m[i]*t²/2 +
                // (m[i+1]-m[i])*t³/(6*u[i]).
                return (points[i][1] + coef[i] * (input - points[i][0]) + m[i]
                        * (input - points[i][0]) * (input - points[i][0]) / 2
                        + (m[i + 1] - m[i]) * (input - points[i][0]) * (input - points[i][0])
                        * (input - points[i][0]) / 6 / u[i]);
            }
        }
        // default return value
        return 0;
    }
}
