/*
 * Abstract shader filter whose subclasses report whether they are enabled, give a maximum and
 * current level, and accept a new level.
 */
package com.tormero.photoeditor.model.filter;

import com.tormero.photoeditor.model.filter.base.Filter;

public abstract class AdjustableFilter extends Filter {
    public AdjustableFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public abstract boolean isEnabled();

    public abstract int getMaxLevel();

    public abstract int getLevel();

    public abstract void setLevel(int level);
}
