package com.tormero.camera.model.storage.writer;

import java.io.OutputStream;

/**
 * Writes data to a file or a stream in a form of its own (for example a JPEG with EXIF).
 */
public interface DataWriter {

    void write(byte[] data, String targetPath) throws Exception;

    void write(byte[] data, OutputStream output) throws Exception;
}
