/*
 * Callbacks for one HTTP request yielding a T: URL, connection setup, response parsing,
 * error-to-result mapping, cancellation check, and start and completion hooks.
 */
package com.tormero.appwall.model.net;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public interface ResponseHandler<T> {
    void prepareConnection(HttpURLConnection connection);

    T onError(Exception e);

    String getUrl();

    void onStart();

    T parseResponse(String mime, HttpURLConnection connection) throws IOException, XmlPullParserException;

    boolean isCancelled();

    void onComplete();
}
