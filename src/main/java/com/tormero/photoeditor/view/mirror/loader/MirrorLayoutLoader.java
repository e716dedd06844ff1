/*
 * Reads the mirror.xml asset once through a lazily created singleton and turns each layout element
 * into a MirrorLayout. It then groups the layouts by their type attribute into the 2D and 3D lists
 * of a map. The map lives in a static field that all callers share: loadLayouts builds or replaces
 * it, and getLayouts only reads it. If the XML can't be parsed the map becomes null, and
 * getLayouts then returns null.
 */
package com.tormero.photoeditor.view.mirror.loader;

import android.content.Context;

import com.tormero.photoeditor.view.mirror.model.MirrorLayout;
import com.tormero.photoeditor.view.mirror.model.MirrorMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MirrorLayoutLoader {
    /**
     * Static, so it outlives the instance; each successful call to loadLayouts replaces it with a
     * new map.
     */
    private static HashMap<MirrorMode, List<MirrorLayout>> layoutsByMode;
    private static MirrorLayoutLoader instance;

    /**
     * The parsing runs here, so the first getInstance call reads and parses the asset on the
     * calling thread.
     */
    private MirrorLayoutLoader(Context context) {
        loadLayouts(context);
    }

    public static MirrorLayoutLoader getInstance(Context context) {
        if (instance == null) {
            // Only the application context reaches loadLayouts; later calls ignore their context
            // argument and return the same instance.
            instance = new MirrorLayoutLoader(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Walks the XML pull events: a layout start tag creates a new MirrorLayout, the child tags
     * fill its fields from their trimmed text, and the layout end tag adds it to the list. Any XML
     * or read error returns null, and the layouts parsed so far are dropped.
     */
    private static HashMap<MirrorMode, List<MirrorLayout>> parseLayouts(InputStream inputStream) {
        List<MirrorLayout> layouts = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Holds the layout being filled; the null checks below skip child tags that come
            // before the first layout start tag.
            MirrorLayout MirrorLayout = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        if (name != null && name.equals("layout")) {
                            MirrorLayout = new MirrorLayout();
                            // Every layout element needs a numeric type attribute, since parseInt
                            // throws NumberFormatException on a missing or non-numeric value, and
                            // the catch below doesn't handle it.
                            MirrorLayout.setType(Integer.parseInt(xmlPullParser.getAttributeValue(null,
                                    "type")));
                        }

                        if (name != null && name.equals("name") && MirrorLayout != null) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() call at the bottom of the loop moves past that
                            // tag.
                            MirrorLayout.setName(xmlPullParser.nextText().trim());
                        }

                        if (name != null && name.equals("number") && MirrorLayout != null) {
                            MirrorLayout.setNumber(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }

                        if (name != null && name.equals("orientation") && MirrorLayout != null) {
                            MirrorLayout.setOrientation(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("rotate") && MirrorLayout != null) {
                            MirrorLayout.setRotate(Float.parseFloat(xmlPullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("one") && MirrorLayout != null) {
                            MirrorLayout.setOne(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("two") && MirrorLayout != null) {
                            MirrorLayout.setTwo(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("three") && MirrorLayout != null) {
                            MirrorLayout.setThree(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("four") && MirrorLayout != null) {
                            MirrorLayout.setFour(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }

                        if (name != null && name.equals("thumbPath") && MirrorLayout != null) {
                            MirrorLayout.setThumbPath(xmlPullParser.nextText().trim());
                        }

                        if (name != null && name.equals("overPath") && MirrorLayout != null) {
                            MirrorLayout.setOverPath(xmlPullParser.nextText().trim());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        if (name.equals("layout")) {
                            // A layout is kept only once its closing tag is reached, so a file cut
                            // off inside a layout element doesn't add that layout.
                            layouts.add(MirrorLayout);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }

        HashMap<MirrorMode, List<MirrorLayout>> layoutsMap = new HashMap<>();
        List<MirrorLayout> layouts2D = new ArrayList<>();
        List<MirrorLayout> layouts3D = new ArrayList<>();

        // Type 0 goes to the 2D list and type 1 to the 3D list; any other type is dropped.
        // Example: types 0, 1, 0, 2 give two 2D layouts and one 3D layout.
        for (MirrorLayout item : layouts) {
            switch (item.getType()) {
                case 0:
                    layouts2D.add(item);
                    break;
                case 1:
                    layouts3D.add(item);
                    break;
            }
        }

        // After a successful parse both keys are present, even when their lists are empty.
        layoutsMap.put(MirrorMode.TWO_D, layouts2D);
        layoutsMap.put(MirrorMode.THREE_D, layouts3D);
        return layoutsMap;
    }

    /**
     * The try-with-resources closes the asset stream. An IOException from opening or closing it is
     * only printed, and opening failures leave the previous map in place.
     */
    public static void loadLayouts(Context context) {
        try (InputStream inputStream = context.getAssets().open("mirror.xml")) {
            layoutsByMode = parseLayouts(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list held in the shared map itself, so changes a caller makes to it show up in
     * later calls.
     */
    public List<MirrorLayout> getLayouts(MirrorMode mode) {
        if (layoutsByMode == null) {
            return null;
        }

        return layoutsByMode.get(mode);
    }

}
