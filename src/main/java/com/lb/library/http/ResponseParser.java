/*
 * Turns a response body stream and its charset name into a result.
 */
package com.lb.library.http;

import java.io.InputStream;

/**
 * 如何从输入流解析数据
 */

public interface ResponseParser<T> {
    T parse(InputStream stream, String encoding);
}
