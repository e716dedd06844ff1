/*
 * Rotates a 2D vector by an angle in radians and can rescale the result to a fixed length.
 */
package com.tormero.photoeditor.view.draw;

public class VectorMath {

    /**
     * 计算新的坐标点
     */
    public static double[] rotateAndScale(float x, float y, double cycle,
                                          boolean extend, double extendLen) {
        double[] p = new double[2];

        double cx = Math.cos(cycle) * x - Math.sin(cycle) * y;
        double cy = Math.sin(cycle) * x + Math.cos(cycle) * y;
        if (extend) {
            // A zero input vector gives l of zero, so the scaled coordinates become NaN.
            double l = Math.hypot(cx, cy);
            cx = cx / l * extendLen;
            cy = cy / l * extendLen;
        }
        p[0] = cx;
        p[1] = cy;
        return p;
    }
}
