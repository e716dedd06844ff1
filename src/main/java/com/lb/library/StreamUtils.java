/*
 * Reads a stream fully as UTF-8 through IoUtils, closing it.
 */
package com.lb.library;

import java.io.InputStream;

public class StreamUtils {

    public static String readText(InputStream stream) {
        return IoUtils.readText(stream);
    }
}
