package com.tormero.download;

/**
 * Maps one string to another. BasicDownloadTask connects to the mapped URL.
 */
public interface FileNameMapper {
    String mapFileName(String input);
}
