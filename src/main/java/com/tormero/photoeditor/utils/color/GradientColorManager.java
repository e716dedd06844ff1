/*
 * Builds the picker's plain-colour and gradient entities once, in a private constructor, from two
 * static tables, and shares them through a lazily created singleton. Callers get fresh list
 * copies, so reordering a returned list leaves the shared lists intact, though the entity objects
 * themselves are shared. The context passed to getInstance is not read.
 */
package com.tormero.photoeditor.utils.color;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the colour lists of the colour and gradient pickers.
 */
public class GradientColorManager {
    /**
     * Opaque ARGB values; each becomes a plain entity whose colour array holds the value twice,
     * through the two-argument constructor.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF,
            0xFF000000,
            0xFFF5F5F5,
            0xFFBDBDBD,
            0xFF757575,
            0xFF424242,
            0xFFFFEBEE,
            0xFFFFCDD2,
            0xFFEF9A9A,
            0xFFE57373,
            0xFFF44336,
            0xFFD32F2F,
            0xFFB71C1C,
            0xFFFCE4EC,
            0xFFF48FB1,
            0xFFE91E63,
            0xFFAD1457,
            0xFFF3E5F5,
            0xFFCE93D8,
            0xFF9C27B0,
            0xFF6A1B9A,
            0xFFE8EAF6,
            0xFF9FA8DA,
            0xFF3F51B5,
            0xFF283593,
            0xFFE3F2FD,
            0xFF90CAF9,
            0xFF2196F3,
            0xFF1565C0,
            0xFFE0F7FA,
            0xFF80DEEA,
            0xFF00BCD4,
            0xFF00838F,
            0xFFE8F5E9,
            0xFFA5D6A7,
            0xFF4CAF50,
            0xFF2E7D32,
            0xFFFFFDE7,
            0xFFFFF59D,
            0xFFFFEB3B,
            0xFFF9A825,
            0xFFFFF3E0,
            0xFFFFCC80,
            0xFFFF9800,
            0xFFEF6C00,
            0xFFEFEBE9,
            0xFFA1887F,
            0xFF795548,
            0xFF4E342E
    };
    /** First colour, last colour, type (0 linear, 1 radial), angle. */
    private static final int[][] GRADIENTS = {
            {0xFFFF9A9E, 0xFFFAD0C4, 0, 0},
            {0xFFA18CD1, 0xFFFBC2EB, 0, 45},
            {0xFFFAD0C4, 0xFFFFD1FF, 0, 90},
            {0xFFFFECD2, 0xFFFCB69F, 0, 135},
            {0xFF84FAB0, 0xFF8FD3F4, 0, 0},
            {0xFFA6C0FE, 0xFFF68084, 0, 45},
            {0xFFFCCB90, 0xFFD57EEB, 0, 90},
            {0xFFE0C3FC, 0xFF8EC5FC, 0, 135},
            {0xFFF093FB, 0xFFF5576C, 1, 0},
            {0xFF4FACFE, 0xFF00F2FE, 1, 0},
            {0xFF43E97B, 0xFF38F9D7, 1, 0},
            {0xFFFA709A, 0xFFFEE140, 1, 0}
    };

    private static GradientColorManager instance;
    private final List<GradientColorEntity> colorList = new ArrayList<>();
    private final List<GradientColorEntity> gradientList = new ArrayList<>();

    private GradientColorManager() {
        for (int color : COLORS) {
            colorList.add(new GradientColorEntity(0, color));
        }
        for (int[] gradient : GRADIENTS) {
            // Each row {first, last, type, angle} becomes a gradient entity; for example
            // {0xFFA18CD1, 0xFFFBC2EB, 0, 45} is a linear two-colour gradient at 45, while radial
            // rows carry angle 0.
            gradientList.add(new GradientColorEntity(1, gradient[2], gradient[3], new int[]{gradient[0], gradient[1]}));
        }
    }

    public static GradientColorManager getInstance(Context context) {
        // The lock is taken only while no instance exists, and the second check inside it stops
        // two threads from each building one.
        if (instance == null) {
            synchronized (GradientColorManager.class) {
                if (instance == null) {
                    instance = new GradientColorManager();
                }
            }
        }
        return instance;
    }

    public List<GradientColorEntity> getColorEntities(ColorCategory category) {
        // Any category other than COLOR, including null, yields the gradient list.
        return new ArrayList<>(category == ColorCategory.COLOR ? colorList : gradientList);
    }

    public List<GradientColorEntity> getEntities(ColorCategory category) {
        return getColorEntities(category);
    }

    public List<GradientColorEntity> getColorList(ColorCategory category) {
        return getColorEntities(category);
    }

    /** Plain colours first, then gradients. */
    public List<GradientColorEntity> getAllColorEntities() {
        // Plain colours come first, so a gradient's index here is offset by the number of plain
        // colours.
        List<GradientColorEntity> all = new ArrayList<>(colorList);
        all.addAll(gradientList);
        return all;
    }
}
