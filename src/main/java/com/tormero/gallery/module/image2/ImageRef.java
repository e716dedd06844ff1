/*
 * Pairs a fixed index with an optional image entity: ofIndex stores only the index, while
 * ofIndexAndEntity stores both, and getEntity returns whichever entity was set.
 */
package com.tormero.gallery.module.image2;

import com.tormero.gallery.entity.ImageEntity;

public class ImageRef {
    /**
     * Stays null for every instance built through ofIndex.
     */
    private ImageEntity entity;
    public final int index;

    private ImageRef(int index) {
        this.index = index;
    }

    private ImageRef(int index, ImageEntity entity) {
        this.index = index;
        this.entity = entity;
    }

    public static ImageRef ofIndex(int index) {
        return new ImageRef(index);
    }

    public static ImageRef ofIndexAndEntity(int index, ImageEntity entity) {
        return new ImageRef(index, entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
