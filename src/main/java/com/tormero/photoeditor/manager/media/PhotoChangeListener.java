package com.tormero.photoeditor.manager.media;

/**
 * scanPhotos calls this on the main thread after a deletion or when the photo count grows.
 */
public interface PhotoChangeListener {
    /**
     * Callback when the photos in system gallery changed.
     */
    void onDataChange();
}
