package com.tormero.photoeditor.utils.shape;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Shape outlines of the freestyle layouts; the same shapes as ShapePathFactory.
 */
public class PathFactory {

    private PathFactory() {
    }

    public static Path createPath(Context context, int type, RectF bounds, float radius) {
        return ShapePathFactory.createPath(context, type, bounds, radius);
    }

    public static AspectRatio getAspectRatio(Context context, int type) {
        return ShapePathFactory.getAspectRatio(context, type);
    }
}
