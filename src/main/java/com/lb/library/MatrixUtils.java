/*
 * Fills a Matrix that maps srcRect onto the rectangle ScaleUtils.computeFitRect picks inside
 * dstRect.
 */
package com.lb.library;

import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixUtils {

    public static void setMatrixToFit(Matrix matrix, RectF srcRect, RectF dstRect, ScaleUtils.ScaleType destScaleType) {
        RectF resultRect = ScaleUtils.computeFitRect(srcRect, dstRect, destScaleType);

        // Reset first, so an empty fit leaves the identity matrix.
        matrix.reset();

        if (resultRect.isEmpty()) {
            return;
        }

        float dx = resultRect.centerX() - srcRect.centerX();
        float dy = resultRect.centerY() - srcRect.centerY();

        // Moves the centers together, then scales each axis separately about the new center.
        matrix.setTranslate(dx, dy);
        matrix.postScale(resultRect.width() / srcRect.width(), resultRect.height() / srcRect.height(), resultRect.centerX(), resultRect.centerY());
    }
}
