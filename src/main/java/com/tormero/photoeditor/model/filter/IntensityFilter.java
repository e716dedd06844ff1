/*
 * Abstract shader filter driven by an integer intensity, which subclasses map to shader values,
 * read back, test for zero and bound from below.
 */
package com.tormero.photoeditor.model.filter;

import com.tormero.photoeditor.model.filter.base.Filter;

public abstract class IntensityFilter extends Filter {
    
    public IntensityFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public abstract void setIntensity(int value);

    public abstract boolean isZero();

    public abstract int getIntensity();

    public abstract int getMinLevel();
}
