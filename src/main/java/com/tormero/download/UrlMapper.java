/*
 * Rewrites an input URL string into the one to use instead.
 */
package com.tormero.download;

public interface UrlMapper {
    String mapUrl(String input);
}
