package com.tormero.photoeditor.utils.color;

/**
 * A picker colour: a plain colour (gradient type 0) or a gradient of several colours, drawn
 * linear (type 0, at angle) or radial (type 1).
 */
public class GradientColorEntity {
    private final int gradientType;
    private final int type;
    private final int angle;
    private final int[] colors;

    /** A plain colour. */
    public GradientColorEntity(int gradientType, int color) {
        this(gradientType, 0, 0, new int[]{color, color});
    }

    public GradientColorEntity(int gradientType, int type, int angle, int[] colors) {
        this.gradientType = gradientType;
        this.type = type;
        this.angle = angle;
        this.colors = colors;
    }

    /** 0 for a plain colour, 1 for a gradient. */
    public int getGradientType() {
        return gradientType;
    }

    /** 0 linear, 1 radial. */
    public int getType() {
        return type;
    }

    public int getAngle() {
        return angle;
    }

    public int getOrientation() {
        return angle;
    }

    public int getColor() {
        return colors[0];
    }

    public int[] getColors() {
        return colors;
    }
}
