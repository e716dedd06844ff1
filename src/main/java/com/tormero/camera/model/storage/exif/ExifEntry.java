package com.tormero.camera.model.storage.exif;

/**
 * An EXIF attribute as PhotoCapture adds it; the same as ExifTag.
 */
public class ExifEntry extends ExifTag {

    public ExifEntry(String tag, String value) {
        super(tag, value);
    }
}
