package com.lb.library.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * HTTP请求配置,以及响应处理对象
 */

public interface HttpRequest<T> {
    /**
     * 在请求开始前调用
     */
    void prepare();

    /**
     * 在设置连接时调用
     *
     * @param connection 连接对象
     */
    void configure(HttpURLConnection connection) throws ProtocolException;

    /**
     * 在发生连接/响应异常时调用
     *
     * @param e 异常对象
     * @return 可以自定义返回值
     */
    T onError(Exception e);

    /**
     * 在URL连接成功后执行
     *
     * @param url        请求网址
     * @param connection 连接对象
     * @return 响应对象
     */
    T parseResponse(String url, HttpURLConnection connection) throws IOException;

    /**
     * @return 得到网址
     */
    String getUrl();

    /**
     * 在请求最终完成后调用
     */
    void finish();

    /**
     * @return 是否需要重试
     */
    boolean shouldRetry();

    /**
     * @return 从缓存中取响应数据, 返回null表示需要从网络中读
     */
    T getCachedResult();
}
