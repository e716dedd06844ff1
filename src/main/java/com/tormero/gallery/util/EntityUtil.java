package com.tormero.gallery.util;

import com.tormero.gallery.entity.ImageEntity;

/**
 * Entity for a file the camera just wrote; the same as FileUtils.createImageEntity.
 */
public class EntityUtil {

    public static ImageEntity createEntity(String path, int type, int width, int height, long duration) {
        return FileUtils.createImageEntity(path, type, width, height, duration);
    }
}
