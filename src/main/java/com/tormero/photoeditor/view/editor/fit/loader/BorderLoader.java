/*
 * Parses the bundled border.xml asset into a shared list of BorderItem objects and hands that list
 * out through a lazily created singleton. The first getInstance call builds the singleton, whose
 * constructor runs loadBorders; loadBorders opens the asset and stores the result of parseLayouts
 * in the static list, which getLayouts returns. Because the list is static, calling loadBorders
 * again replaces it for every holder of the instance.
 */
package com.tormero.photoeditor.view.editor.fit.loader;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.view.editor.fit.border.BorderItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BorderLoader {

    private static BorderLoader instance;
    /**
     * Null until a parse succeeds, and set back to null when parseLayouts hits a parser or I/O
     * error.
     */
    private static List<BorderItem> layouts;

    private BorderLoader(Context context) {
        loadBorders(context);
    }

    public static BorderLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the existing instance
            // without parsing again.
            instance = new BorderLoader(context.getApplicationContext());
        }
        return instance;
    }

    private static List<BorderItem> parseLayouts(InputStream inputStream) {
        BorderItem layout;
        List<BorderItem> layouts = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp;
            xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");

            int eventType = xpp.getEventType();

            layouts = new ArrayList<>();

            // The item being filled; child tags seen while it is null, that is before the first
            // layout tag, are ignored.
            layout = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = xpp.getName();

                        if (name != null && name.equals("layout")) {
                            layout = new BorderItem();
                        }

                        if (name != null && name.equals("sort") && layout != null) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the following next call moves past it and that end tag never
                            // reaches the switch. A non-numeric sort value throws
                            // NumberFormatException, which the catch below does not cover.
                            layout.setSort(Integer.parseInt(xpp.nextText().trim()));
                        }

                        if (name != null && name.equals("downloadPath") && layout != null) {
                            layout.setDownloadPath(xpp.nextText().trim());
                        }

                        if (name != null && name.equals("previewIcon") && layout != null) {
                            layout.setPreviewIcon(xpp.nextText().trim());
                        }

                        if (name != null && name.equals("frame") && layout != null) {
                            layout.setFrame(xpp.nextText().trim());
                        }

                        if (name != null && name.equals("mask") && layout != null) {
                            layout.setMask(xpp.nextText().trim());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();

                        if (name.equals("layout")) {
                            // The local image and thumbnail paths come from the file name of the
                            // still-relative download path, differing only in the flag passed to
                            // getFileName, so they must be built before the host prefix is
                            // prepended below.
                            layout.setImagePath(DownloadUrls.borderPath + FileUtils.getFileName(layout.getDownloadPath(), true));
                            layout.setThumbPath(DownloadUrls.borderPath + FileUtils.getFileName(layout.getDownloadPath(), false));

                            layout.setDownloadPath(DownloadUrls.cdnEditHost + layout.getDownloadPath());
                            layout.setPreviewIcon(DownloadUrls.cdnEditHost + layout.getPreviewIcon());
                            layouts.add(layout);
                        }
                        break;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // A malformed document discards everything parsed so far and yields null instead of a
            // partial list.
            return null;
        }
        return layouts;
    }

    public static void loadBorders(Context context) {

        // If the asset cannot be opened, the previous list is kept.
        try (InputStream inputStream = context.getAssets().open("border.xml")) {
            layouts = parseLayouts(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public List<BorderItem> getLayouts() {
        if (layouts == null) {
            return null;
        }
        return layouts;
    }

}
