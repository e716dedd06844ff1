/*
 * Holds one background choice as final values: the background object, same-background and
 * picker-colour flags, a gradient, a shader drawable id and an image path. Nothing is checked
 * here, so the caller decides which fields matter.
 */
package com.tormero.photoeditor.entity;

import com.tormero.photoeditor.utils.color.GradientColorEntity;

/**
 * Snapshot of a background (colour, gradient, picture or shader) that a panel restores when the
 * user backs out.
 */
public class BgParams {
    /**
     * Typed as Object, so readers must cast it to whatever the creating code stored.
     */
    private final Object bgObject;
    private final boolean isSameBg;
    private final boolean isPickerColor;
    private final GradientColorEntity gradientColorEntity;
    private final int shaderDrawableId;
    private final String imagePath;

    /**
     * Same as the six-argument form with isSameBg set to false.
     */
    public BgParams(Object bgObject, boolean isPickerColor, GradientColorEntity gradientColorEntity, int shaderDrawableId, String imagePath) {
        this(bgObject, false, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath);
    }

    /**
     * Stores every argument as given, keeping a null gradient or path as null.
     */
    public BgParams(Object bgObject, boolean isSameBg, boolean isPickerColor, GradientColorEntity gradientColorEntity, int shaderDrawableId, String imagePath) {
        this.bgObject = bgObject;
        this.isSameBg = isSameBg;
        this.isPickerColor = isPickerColor;
        this.gradientColorEntity = gradientColorEntity;
        this.shaderDrawableId = shaderDrawableId;
        this.imagePath = imagePath;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isSameBg() {
        return isSameBg;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public GradientColorEntity getGradientColorEntity() {
        return gradientColorEntity;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
