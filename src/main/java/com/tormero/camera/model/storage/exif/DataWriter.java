/*
 * Collects EXIF attributes in an insertion-ordered map, filled by readExif and by setTag or
 * addEntry. The path variant writes the raw bytes to the file, then reopens it with ExifInterface
 * and saves each collected attribute. The stream variant does the same through a temporary file
 * and copies that file to the output.
 */
package com.tormero.camera.model.storage.exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a JPEG with EXIF attributes: the ones read from the JPEG itself (readExif) plus the tags
 * that are set on it.
 */
public class DataWriter implements com.tormero.camera.model.storage.writer.DataWriter {
    public static final String TAG_MAKE = ExifInterface.TAG_MAKE;
    /**
     * This is the same tag as TAG_MAKE, so both names set one attribute.
     */
    public static final String TAG_MANUFACTURER = ExifInterface.TAG_MAKE;
    public static final String TAG_MODEL = ExifInterface.TAG_MODEL;

    /**
     * A later put of the same tag replaces its value but keeps its first position.
     */
    private final Map<String, String> tags = new LinkedHashMap<>();

    /**
     * Takes over the EXIF attributes already present in the JPEG bytes.
     */
    public void readExif(byte[] jpeg) {
        if (jpeg == null) return;
        // Unreadable bytes are ignored; any tags read before the failure stay in the map.
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            for (String tag : new String[]{ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
                    ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, TAG_MAKE, TAG_MODEL}) {
                String value = exif.getAttribute(tag);
                if (value != null) tags.put(tag, value);
            }
        } catch (Exception ignored) {
        }
    }

    public void setJpegData(byte[] jpeg) {
        readExif(jpeg);
    }

    /**
     * Returns null when the value is empty, so no tag is written for it.
     */
    public ExifTag buildTag(String tag, String value) {
        return value == null || value.isEmpty() ? null : new ExifTag(tag, value);
    }

    public ExifEntry addEntry(String tag, String value) {
        // As in buildTag, a null or empty value gives null; passing that null on to
        // addEntry(ExifEntry) would fail in setTag.
        return value == null || value.isEmpty() ? null : new ExifEntry(tag, value);
    }

    public void setTag(ExifTag tag) {
        tags.put(tag.getTag(), tag.getValue());
    }

    public void addEntry(ExifEntry entry) {
        setTag(entry);
    }

    @Override
    public void write(byte[] data, String targetPath) throws Exception {
        try (OutputStream out = new FileOutputStream(targetPath)) {
            out.write(data);
        }
        // The attributes are applied to the file just written, so the bytes must be a JPEG that
        // ExifInterface can rewrite.
        ExifInterface exif = new ExifInterface(targetPath);
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
        exif.saveAttributes();
    }

    @Override
    public void write(byte[] data, OutputStream output) throws Exception {
        // Attributes are saved through a file path, so the stream variant goes through a temp
        // file, which the finally block deletes.
        File temp = File.createTempFile("exif", ".jpg");
        try {
            write(data, temp.getAbsolutePath());
            try (InputStream in = new FileInputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            }
        } finally {
            temp.delete();
        }
    }
}
