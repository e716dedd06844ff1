/*
 * Names the four quarter-turn rotations and converts them to and from degrees.
 */
package com.tormero.photoeditor.model.effects;

/**
 * Rotation of the image on the drawing surface, in quarter turns.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
            // -90 is accepted as the same turn as 270; any other value, such as 45 or 360, falls
            // back to NORMAL.
            case -90:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
