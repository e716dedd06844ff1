/*
 * Holds fixed corner tables for the drawing quad and picks the texture-coordinate table for a
 * rotation, optionally mirrored on either axis.
 */
package com.tormero.photoeditor.model.effects;

/**
 * Texture coordinates for the four corners of the drawing quad, in the corner order of the
 * renderer's cube (bottom left, bottom right, top left, top right).
 */
public class TexCoords {
    /**
     * Each table is four (s, t) pairs; t runs from 1 at the bottom to 0 at the top, so the bitmap,
     * whose first row is its top, appears upright.
     */
    public static final float[] NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    /**
     * Clip-space positions that cover the whole viewport, in the same corner order as the texture
     * tables.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TexCoords() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = ROTATED_90;
                break;
            case ROTATION_180:
                rotated = ROTATED_180;
                break;
            case ROTATION_270:
                rotated = ROTATED_270;
                break;
            default:
                rotated = NO_ROTATION;
                break;
        }
        // Without flips the shared public arrays are returned, so callers must not write into the
        // result; each flip builds a new array instead.
        if (flipHorizontal) {
            rotated = new float[]{
                    flip(rotated[0]), rotated[1],
                    flip(rotated[2]), rotated[3],
                    flip(rotated[4]), rotated[5],
                    flip(rotated[6]), rotated[7],
            };
        }
        // The vertical flip runs after the horizontal one; applying both to NO_ROTATION gives
        // {1,0, 0,0, 1,1, 0,1}, the same as ROTATED_180.
        if (flipVertical) {
            rotated = new float[]{
                    rotated[0], flip(rotated[1]),
                    rotated[2], flip(rotated[3]),
                    rotated[4], flip(rotated[5]),
                    rotated[6], flip(rotated[7]),
            };
        }
        return rotated;
    }

    private static float flip(float value) {
        // Correct only for the 0 and 1 values the tables hold: it swaps them, and any other value
        // would become 0.
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
