/*
 * Builds an android Path for a cell outline. Type 0 gives a rounded rectangle using radius. Any
 * other type is reduced modulo five to one of the generated shapes, drawn to fit the bounds.
 * Context is never read, and radius matters only for type 0.
 */
package com.tormero.photoeditor.utils.shape;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Outlines of the photo cells and cutout shapes. Type 0 is a rectangle with rounded corners
 * (radius); every other type is one of five shapes (oval, heart, star, hexagon, diamond), chosen
 * by the type, fitted into the bounds.
 */
public class ShapePathFactory {
    private static final int SHAPE_COUNT = 5;

    private ShapePathFactory() {
    }

    public static Path createPath(Context context, int type, RectF bounds, float radius) {
        Path path = new Path();
        if (type == 0) {
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            return path;
        }
        // abs then modulo maps types 5, 10 and -5 to the oval and 1, 6 and -6 to the heart;
        // Math.abs(Integer.MIN_VALUE) stays negative, giving -3, which falls to the default
        // diamond.
        switch (Math.abs(type) % SHAPE_COUNT) {
            case 0:
                path.addOval(bounds, Path.Direction.CW);
                break;
            case 1:
                addHeart(path, bounds);
                break;
            case 2:
                addStar(path, bounds, 5);
                break;
            case 3:
                addPolygon(path, bounds, 6);
                break;
            default:
                // Four vertices starting at the top give a diamond touching the midpoint of each
                // edge of the bounds.
                addPolygon(path, bounds, 4);
                break;
        }
        return path;
    }

    public static Path createShapePath(Context context, int type, RectF bounds, float radius) {
        return createPath(context, type, bounds, radius);
    }

    /** Shapes other than the rectangle are drawn square. */
    public static AspectRatio getAspectRatio(Context context, int type) {
        return new AspectRatio(1f, 1f);
    }

    private static void addHeart(Path path, RectF b) {
        float w = b.width();
        float h = b.height();
        // Starts at the dip between the lobes, a quarter of the way down the centre line, draws
        // the left lobe down to the bottom point and mirrors it back up on the right.
        path.moveTo(b.left + w / 2, b.top + h * 0.25f);
        path.cubicTo(b.left + w * 0.15f, b.top - h * 0.1f, b.left - w * 0.25f, b.top + h * 0.45f, b.left + w / 2, b.bottom);
        path.cubicTo(b.right + w * 0.25f, b.top + h * 0.45f, b.right - w * 0.15f, b.top - h * 0.1f, b.left + w / 2, b.top + h * 0.25f);
        path.close();
    }

    private static void addStar(Path path, RectF b, int points) {
        float cx = b.centerX();
        float cy = b.centerY();
        float outerX = b.width() / 2;
        float outerY = b.height() / 2;
        for (int i = 0; i < points * 2; i++) {
            // There are 2 * points vertices, 36 degrees apart for five points, starting straight
            // up and alternating between the full radius and 0.45 of it; the x and y radii differ,
            // so the star stretches to the bounds.
            double angle = -Math.PI / 2 + i * Math.PI / points;
            float scale = i % 2 == 0 ? 1f : 0.45f;
            float x = cx + (float) Math.cos(angle) * outerX * scale;
            float y = cy + (float) Math.sin(angle) * outerY * scale;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    private static void addPolygon(Path path, RectF b, int sides) {
        float cx = b.centerX();
        float cy = b.centerY();
        for (int i = 0; i < sides; i++) {
            // Vertices sit on the ellipse inscribed in the bounds, the first at the top, so six
            // sides give a pointed-top hexagon.
            double angle = -Math.PI / 2 + i * 2 * Math.PI / sides;
            float x = cx + (float) Math.cos(angle) * b.width() / 2;
            float y = cy + (float) Math.sin(angle) * b.height() / 2;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
