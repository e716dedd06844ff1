/*
 * A GET request that HttpLoader runs once. configure sets the method and both timeouts.
 * parseResponse reads the body through the given ResponseParser only when the status is 200,
 * passing the charset taken from Content-Type. Any other status gives null, as do onError and
 * getCachedResult. shouldRetry is false, so the loader's loop makes a single attempt.
 */
package com.lb.library.http;

import com.lb.library.IoUtils;
import com.lb.library.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * 默认实现的HTTP请求
 */
public  class DefaultHttpRequest<T> implements HttpRequest<T> {
    protected final ResponseParser<T> parser;
    protected String url;
    protected int connectTimeout;
    protected int readTimeout;

    public DefaultHttpRequest(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
    }

    public DefaultHttpRequest(String url, ResponseParser<T> parser) {
        // HttpURLConnection takes timeouts in milliseconds, so this allows 15 s to connect and 30
        // s to read.
        this(url, 15000, 30000, parser);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void configure(HttpURLConnection connection) throws ProtocolException {

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public T onError(Exception e) {
        return null;
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException {
        T result = null;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream stream = null;
            try {
                stream = connection.getInputStream();
                result = parser.parse(stream, getCharset(connection.getContentType()));
            } catch (IOException e) {
                DebugFlags.logError("DefaultHttpConnectionHandler", e);
                // The exception is logged and rethrown, so HttpLoader's catch turns it into
                // onError's null result; the finally block still closes the stream.
                throw e;
            } finally {
                IoUtils.closeQuietly(stream);
            }
        }
        return result;
    }

    /**
     * Scans the semicolon-separated parameters for a case-insensitive charset= prefix. For
     * example, 'text/html; Charset="UTF-8"' yields UTF-8 with the quotes stripped. An empty value
     * or a missing charset parameter yields null.
     */
    private static String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                String charset = param.substring(8).trim();
                if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                return charset.isEmpty() ? null : charset;
            }
        }
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public T getCachedResult() {
        return null;
    }

}
