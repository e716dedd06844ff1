/*
 * Turns a JSON response body into a ConfigVersion, reading the version from the "code" field and
 * the interval from "interval"; parse simply delegates to parseVersion.
 */
package com.tormero.face.sticker;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;
import com.lb.library.StringUtils;
import com.lb.library.http.ResponseParser;

import java.io.InputStream;

import org.json.JSONObject;

class ConfigVersionParser implements ResponseParser<ConfigVersion> {


    public ConfigVersion parseVersion(InputStream stream, String charset) {
        String content = IoUtils.readString(stream, charset);
        try {
            JSONObject obj = new JSONObject(content);

            ConfigVersion configVersion = new ConfigVersion();
            configVersion.setVersion(obj.optString("code", ""));
            // The interval arrives as a string field; 0 is the fallback, and StickerLoader neither
            // stores 0 nor uses it, falling back to 24 hours.
            configVersion.setInterval(StringUtils.parseInt(obj.optString("interval", ""), 0));

            return configVersion;
        } catch (Exception e) {
            DebugFlags.logError(this.getClass().getSimpleName(), e);
            // Malformed JSON yields null, which StickerLoader treats as a failed check.
            return null;
        }
    }

    @Override
    public ConfigVersion parse(InputStream stream, String charset) {
        return this.parseVersion(stream, charset);
    }
}
