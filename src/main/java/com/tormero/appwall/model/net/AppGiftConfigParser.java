/*
 * Loads the app gift configuration. buildLoadList lists the places to fetch appgiftconfig.xml
 * from. parseStream turns a fetched XML stream into an AdConfig through parseConfig. parseConfig
 * walks the document with a pull parser and acts only on start tags it knows, so other tags are
 * passed over. A repeated tag calls its setter again.
 */
package com.tormero.appwall.model.net;

import android.text.TextUtils;
import android.util.Xml;

import com.lb.library.StringUtils;
import com.tormero.adv.request.ClassifyInterval;
import com.tormero.appwall.AppInfo;
import com.tormero.appwall.config.AdConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppGiftConfigParser extends BaseConfigParser {
    public AppGiftConfigParser(AppInfo info, String name) {
        super(info, name);
    }

    @Override
    public Object parseStream(InputStream inputStream, String encode) throws IOException, XmlPullParserException {
        return parseConfig(inputStream, encode);
    }

    @Override
    protected List<ConfigSource> buildLoadList() {
        List<ConfigSource> sources = new ArrayList<ConfigSource>();
        String mConfigName = "appgiftconfig.xml";
        // Named configs are used only when configName is non-empty and not the literal "default".
        boolean onlineConfig = !TextUtils.isEmpty(configName) && !"default".equals(configName);
        // pos numbers the sources in the order they are added. With an online config, all three
        // values present and all three flags on, six sources get positions 0 to 5. Without an
        // online config, three sources get 0 to 2.
        int pos = 0;
        // For each source: the named config first (if enabled), then the default one
        if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
            if (onlineConfig && appInfo.isShowIcon()) {
                sources.add(createSource(pos++, appInfo.getIconUrl(), mConfigName, configName, true));
            }
            sources.add(createSource(pos++, appInfo.getIconUrl(), mConfigName, configName, false));
        }

        if (!TextUtils.isEmpty(appInfo.getAppName())) {
            if (onlineConfig && appInfo.isShowBadge()) {
                sources.add(createSource(pos++, appInfo.getAppName(), mConfigName, configName, true));
            }
            sources.add(createSource(pos++, appInfo.getAppName(), mConfigName, configName, false));
        }

        if (!TextUtils.isEmpty(appInfo.getDescription())) {
            if (onlineConfig && appInfo.isClickable()) {
                sources.add(createSource(pos++, appInfo.getDescription(), mConfigName, configName, true));
            }
            sources.add(createSource(pos++, appInfo.getDescription(), mConfigName, configName, false));
        }
        return sources;
    }

    public AdConfig parseConfig(InputStream in, String encode) throws IOException, XmlPullParserException {
        AdConfig config = new AdConfig();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, encode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // nextText consumes the element's text and leaves the parser on its end tag,
                    // so the parser.next() below moves past it.
                    if ("cur_ver".equals(name)) {
                        config.setCurVer(parser.nextText());
                    } else if ("Interval".equals(name)) {
                        // Interval is in days: 2 becomes 2*24*3600*1000 = 172,800,000 ms. The long
                        // cast comes first so that 30 days, 2,592,000,000 ms, does not overflow an
                        // int.
                        int value = StringUtils.parseInt(parser.nextText(), 1);
                        config.setInterval((long) value * 24 * 3600 * 1000);
                    } else if ("Interval_h".equals(name)) {
                        // Interval_h sets the same interval in hours, so whichever of the two tags
                        // comes later in the document wins; 6 gives 21,600,000 ms.
                        int value = StringUtils.parseInt(parser.nextText(), -1);
                        // A negative value leaves the interval as it was. This break only leaves
                        // the switch, so parser.next() still runs.
                        if (value < 0) {
                            break;
                        }
                        config.setInterval((long) value * 3600 * 1000);
                    } else if ("SubInterval".equals(name)) {
                        int value = StringUtils.parseInt(parser.nextText(), 12);
                        // SubInterval is in hours: 12 gives 43,200,000 ms.
                        config.setSubInterval((long) value * 3600 * 1000);
                    } else if ("dialog_style".equals(name)) {
                        int value = StringUtils.parseInt(parser.nextText(), 0);
                        config.setDialogStyle(value);
                    } else if ("reopen_dialog_interval".equals(name)) {
                        // reopen_dialog_interval and dialog_interval are stored as parsed, with no
                        // unit conversion.
                        int value = StringUtils.parseInt(parser.nextText(), 40000);
                        config.setReopenDialogInterval(value);
                    } else if ("dialog_interval".equals(name)) {
                        int value = StringUtils.parseInt(parser.nextText(), -1);
                        config.setDialogInterval(value);
                    } else if ("max_click_count".equals(name)) {
                        int value = StringUtils.parseInt(parser.nextText(), 3);
                        config.setMaxClickCount(value);
                    } else if ("ad_num".equals(name)) {
                        // ad_num carries its data in attributes, not text, so nextText is not
                        // called. Each ad_num tag builds a new ClassifyInterval and passes it to
                        // setAdNum.
                        ClassifyInterval classifyInterval = new ClassifyInterval();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // name is reused for attribute names and is not read again after the
                            // loop; attributes other than the five below are ignored.
                            name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("classify".equals(name)) {
                                classifyInterval.setClassify(value);
                            } else if ("main".equals(name)) {
                                classifyInterval.setMainCount(StringUtils.parseInt(value, 5));
                            } else if ("extra".equals(name)) {
                                classifyInterval.setExtraCount(StringUtils.parseInt(value, 3));
                            } else if ("banner".equals(name)) {
                                classifyInterval.setBanner(value);
                            } else if ("interstitial_enable".equals(name)) {
                                classifyInterval.setFlags(StringUtils.parseInt(value, -1));
                            }
                        }
                        config.setAdNum(classifyInterval);
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        return config;
    }
}
