/*
 * Immutable value for one mosaic brush entry: all three fields are set once in the constructor and
 * never change.
 */
package com.tormero.photoeditor.entity;

/**
 * A mosaic brush: its place in the list, the picture it paints and its thumbnail.
 */
public class MosaicEntity {
    private final int position;
    private final int mosaicResId;
    private final int thumbResId;

    public MosaicEntity(int position, int mosaicResId, int thumbResId) {
        this.position = position;
        this.mosaicResId = mosaicResId;
        this.thumbResId = thumbResId;
    }

    public int getPosition() {
        return position;
    }

    public int getMosaicResId() {
        return mosaicResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MosaicEntity that = (MosaicEntity) o;
        // The thumbnail is ignored, so two entries at the same position that paint the same
        // picture are equal.
        return position == that.position && mosaicResId == that.mosaicResId;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals; for example, position 2 with resource 7 gives
        // 31*2+7 = 69.
        return 31 * position + mosaicResId;
    }
}
