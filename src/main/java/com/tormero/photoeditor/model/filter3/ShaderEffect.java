/*
 * Adds an integer intensity setting to Filter, which each subclass turns into shader uniform
 * values by dividing it by maxIntensity.
 */
package com.tormero.photoeditor.model.filter3;

import com.tormero.photoeditor.model.filter.base.Filter;

public abstract class ShaderEffect extends Filter {
    /**
     * Divisor for every subclass's ratio; subclasses do not clamp intensity to it.
     */
    protected final int maxIntensity = 100;
    protected int intensity;
    public abstract void applyIntensity(int intensity);
    public abstract int getIntensity();
    public abstract int getDefaultIntensity();
    public ShaderEffect(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
