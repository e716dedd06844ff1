/*
 * Drives an HttpRequest through its hooks in a fixed order on each attempt. It calls prepare and
 * getUrl, then uses either a cached result or a new connection that is configured, connected and
 * parsed. Any exception is logged and replaced by onError's value. Disconnect and finish run after
 * every attempt. The loop repeats while shouldRetry returns true and returns the last attempt's
 * result.
 */
package com.lb.library.http;

import android.util.Log;

import com.lb.library.DebugFlags;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单HTTP工具,用于单个网络请求
 */
public class HttpLoader {

    public static <T> T load(HttpRequest<T> request) {
        T result;
        do {

            HttpURLConnection connection = null;
            try {
                request.prepare();
                final String url = request.getUrl();
                if (DebugFlags.enabled) {
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                }

                // 直接从缓存中取
                result = request.getCachedResult();
                if (result != null) {
                    // In a do-while, continue jumps to the shouldRetry check, so a cache hit still
                    // runs finish and can repeat the loop.
                    continue;
                }
                connection = (HttpURLConnection) new URL(url).openConnection();

                {
                    request.configure(connection);
                    connection.connect();
                    // 解析响应
                    result = request.parseResponse(url, connection);
                }
            } catch (Exception e) {
                DebugFlags.logError("GiftHttpManager", e);
                result = request.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                request.finish();
            }
        } while (request.shouldRetry());
        return result;
    }

    public static <T> T execute(HttpRequest<T> request) {
        return load(request);
    }

    public static <T> T load(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        return load(new DefaultHttpRequest<T>(url, connectTimeout, readTimeout, parser));
    }

    /**
     * Uses the default 15 s and 30 s timeouts; returns null on a non-200 status or any error.
     */
    public static String loadString(String url) {
        return load(new DefaultHttpRequest<String>(url, new StringResponseParser()));
    }

}
