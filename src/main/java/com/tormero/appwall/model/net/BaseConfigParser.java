package com.tormero.appwall.model.net;

import com.tormero.appwall.AppInfo;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A config file that may be read from several places, tried in the order of buildLoadList.
 */
public abstract class BaseConfigParser {
    protected final AppInfo appInfo;
    protected final String configName;

    public BaseConfigParser(AppInfo appInfo, String configName) {
        this.appInfo = appInfo;
        this.configName = configName;
    }

    public abstract Object parseStream(InputStream inputStream, String encode) throws IOException, XmlPullParserException;

    protected abstract List<ConfigSource> buildLoadList();

    /**
     * @param online true for the named online config, false for the default file at the base url.
     */
    protected ConfigSource createSource(int pos, String baseUrl, String file, String configName, boolean online) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        url += online ? configName + "/" + file : file;
        return new ConfigSource(pos, url, online);
    }

    public static class ConfigSource {
        private final int position;
        private final String url;
        private final boolean online;

        public ConfigSource(int position, String url, boolean online) {
            this.position = position;
            this.url = url;
            this.online = online;
        }

        public int getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }

        public boolean isOnline() {
            return online;
        }
    }
}
