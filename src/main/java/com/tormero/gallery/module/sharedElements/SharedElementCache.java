package com.tormero.gallery.module.sharedElements;

import com.tormero.gallery.entity.ImageEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * One-slot hand-off between screens. store overwrites any earlier item, and take empties the slot.
 */
public class SharedElementCache {
    private static final String SHARED_ELEMENT_KEY="share_item";

    private static final Map<String, ImageEntity> entities = new HashMap<>();

    public static ImageEntity take() {
        // A second take without a new store returns null.
        return entities.remove(SHARED_ELEMENT_KEY);
    }

    public static void store(ImageEntity item) {
        entities.put(SHARED_ELEMENT_KEY, item);
    }

}
