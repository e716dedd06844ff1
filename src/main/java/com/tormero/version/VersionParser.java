/*
 * Reads a version number from an XML stream for the HTTP loader. Only the first item element's
 * app_version attribute is used.
 */
package com.tormero.version;

import android.util.Xml;

import com.lb.library.DebugFlags;
import com.lb.library.StringUtils;
import com.lb.library.http.ResponseParser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析XML
 */
public class VersionParser implements ResponseParser<VersionInfo> {
    /**
     * Walks pull-parser events until the first START_TAG named item. Its app_version attribute is
     * parsed with 0 as the fallback argument and returned at once, so any later items are ignored.
     * A document without an item returns a VersionInfo with version 0.
     */
    public VersionInfo parseVersionInfo(InputStream inputStream, String url) {

        VersionInfo versionInfo = new VersionInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("item".equals(tag)) {
                            versionInfo.setVersion(StringUtils.parseInt(
                                    parser.getAttributeValue(null, "app_version"), 0));
                            return versionInfo;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse exception is logged, and the method falls through to return version 0,
            // which VersionChecker does not cache.
            DebugFlags.log("UpdateLog", "APP更新版本号-解析报错: ");
        }
        return versionInfo;
    }

    @Override
    public VersionInfo parse(InputStream inputStream, String url) {
        return parseVersionInfo(inputStream, url);
    }
}
