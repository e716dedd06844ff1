/*
 * Turns an HTTP response body into a VersionInfo for the watermark version check. The stream is
 * read into a string with the given charset and parsed as JSON. Its "code" and "interval" fields
 * are then copied over, and malformed JSON is logged and yields null.
 */
package com.tormero.camera.watermarks;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;
import com.lb.library.StringUtils;
import com.lb.library.http.ResponseParser;

import java.io.InputStream;

import org.json.JSONObject;

class VersionInfoParser implements ResponseParser {

    @Override
    public VersionInfo parse(InputStream stream, String charset) {
        String json = IoUtils.readString(stream, charset);
        return parseVersionInfo(json);
    }

    private VersionInfo parseVersionInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            VersionInfo info = new VersionInfo();
            info.setVersionCode(obj.optString("code", ""));
            // interval is read as a string with 0 as the fallback; WatermarkLoader treats 0 as
            // "keep the stored interval".
            info.setIntervalHours(StringUtils.parseInt(obj.optString("interval", ""), 0));
            return info;
        } catch (Exception e) {
            DebugFlags.logError(getClass().getSimpleName(), e);
        }
        return null;
    }

}
