/*
 * Reads the list of bitmap pen styles from the bundled draw.xml asset through a lazily created
 * singleton. The constructor calls loadStyles, which opens the asset and passes the stream to
 * parseStyles. The pull parser starts a BitmapPenStyle at each style element, fills it from the
 * child elements, and at the style's closing tag rewrites the paths of online entries against
 * DownloadUrls before adding it. The result is kept in a static field that getStyles returns, and
 * each call to loadStyles replaces it.
 */
package com.tormero.photoeditor.view.draw;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BitmapPenStyleManager {
    /**
     * Static, so every caller shares one list; it stays null if the asset cannot be opened or the
     * parse fails.
     */
    private static List<BitmapPenStyle> styles;
    private static BitmapPenStyleManager instance;

    private BitmapPenStyleManager(Context context) {
        loadStyles(context);
    }

    /**
     * Not synchronized, so two threads making the first call at once may each build and load. Once
     * the instance exists, the context argument is ignored.
     */
    public static BitmapPenStyleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapPenStyleManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, on an XML or IO error. A missing or non-numeric online or
     * type attribute makes Integer.parseInt throw NumberFormatException, which this catch does not
     * handle.
     */
    private static List<BitmapPenStyle> parseStyles(InputStream is) {
        List<BitmapPenStyle> penStyles = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);//设置支持XML的命名空间
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "utf-8");// 输入参数为流和编码方式，解析xml流
            int type = parser.getEventType();
            BitmapPenStyle style = null;
            while (type != XmlPullParser.END_DOCUMENT) {// 文档未结束
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:// 文档开始
                        break;
                    case XmlPullParser.START_TAG:// 开始节点

                        String name = parser.getName();
                        // Each style element replaces the current entry; child elements met before
                        // the first style are skipped by the style != null checks below.
                        if (name != null && name.equals("style")) {// 找到名为style的节点
                            style = new BitmapPenStyle();
                            // An online value of 1 marks the entry as online; any other integer
                            // marks it as offline.
                            int online = Integer.parseInt(parser.getAttributeValue(null, "online"));
                            style.setOnline(online == 1);
                            style.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
                        }
                        // nextText leaves the parser on this child's end tag, and the
                        // parser.next() at the loop's end steps past it, so the END_TAG case only
                        // handles tags such as style that were not read this way.
                        if (name != null && name.equals("unzipPath") && style != null) {
                            style.setUnzipPath(parser.nextText().trim());
                        }
                        if (name != null && name.equals("downloadPath") && style != null) {
                            style.setDownloadPath(parser.nextText().trim());
                        }
                        if (name != null && name.equals("preview") && style != null) {
                            style.setPreview(parser.nextText().trim());
                        }
                        if (name != null && name.equals("image") && style != null) {
                            style.setImage(parser.nextText().trim());
                        }
                        if (name != null && name.equals("offset") && style != null) {
                            style.setOffset(Float.parseFloat(parser.nextText().trim()));
                        }
                        if (name != null && name.equals("rotate") && style != null) {
                            style.setRotate(parser.nextText().trim().equals("1"));
                        }
                        break;
                    case XmlPullParser.END_TAG:// 节点结束
                        name = parser.getName();
                        // The downloadPath must be prefixed first because savePath and unzipPath
                        // are both built from the prefixed value: one under drawPath from
                        // getFileName with true, the other with false.
                        if (name.equals("style")) {
                            if (style.isOnline()) {
                                style.setDownloadPath(DownloadUrls.cdnEditHost + style.getDownloadPath());
                                style.setSavePath(DownloadUrls.drawPath + FileUtils.getFileName(style.getDownloadPath(), true));
                                style.setUnzipPath(DownloadUrls.drawPath + FileUtils.getFileName(style.getDownloadPath(), false));
                            }
                            penStyles.add(style);
                        }
                        break;
                }
                type = parser.next();
            }
            return penStyles;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadStyles(Context context) {
        // try-with-resources closes the asset stream after parsing; if opening fails, styles keeps
        // its previous value.
        try (InputStream is = context.getAssets().open("draw.xml")) {
            styles = parseStyles(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<BitmapPenStyle> getStyles() {
        return styles;
    }
}
