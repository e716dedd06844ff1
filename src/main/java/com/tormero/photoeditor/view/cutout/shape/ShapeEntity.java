/*
 * Value object pairing a shape type code with a size. Equality and hashing use both fields, so two
 * entities match only if both type and size are equal.
 */
package com.tormero.photoeditor.view.cutout.shape;

import java.util.Objects;

public class ShapeEntity {
    private int type;
    private float size;

    /**
     * Size stays 0 with this constructor.
     */
    public ShapeEntity(int type) {
        this.type = type;
    }

    public ShapeEntity(int type, float size) {
        this.type = type;
        this.size = size;
    }

    public int getType() {
        return type;
    }
    public float getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ShapeEntity entity = (ShapeEntity) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0. This stays
        // consistent with the boxed Float hashing used in hashCode.
        return type == entity.type && Float.compare(entity.size, size) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, size);
    }
}
