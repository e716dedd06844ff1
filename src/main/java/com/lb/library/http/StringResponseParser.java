package com.lb.library.http;

import com.lb.library.IoUtils;

import java.io.InputStream;

/**
 * 将响应转换为字符串
 */

public class StringResponseParser implements ResponseParser<String> {

    /**
     * The encoding may be null. DefaultHttpRequest passes the charset of the Content-Type header.
     */
    public String parseString(InputStream stream, String encoding) {
        return IoUtils.readString(stream, encoding);
    }

    @Override
    public String parse(InputStream stream, String encoding) {
        return parseString(stream, encoding);
    }

}
