/*
 * Builds the watermark catalogue and the views of one watermark from XML. loadWatermarkGroups
 * reads the downloaded group config when WatermarkLoader reports one, else the bundled asset, and
 * parseGroupsXml turns it into WatermarkGroup objects. While parsing, the root element updates the
 * shared serverUrl. buildWatermarkLayout reads the layout.xml unpacked for one watermark and adds
 * ImageView, TextView and Space children to a WaterMarkLayout. Each child is placed by
 * ConstraintLayout params that parseLayoutParams decodes from a compact key:value string.
 * serverUrl is static, so the last parsed root sets the base for every URL built afterwards.
 */
package com.tormero.camera.watermarks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.tormero.camera.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WatermarkParser {

    /**
     * Starts as the embedded server and is overwritten by each parsed root element that has a
     * server attribute.
     */
    public static String serverUrl = WatermarkConfig.embeddedServerUrl;

    /**
     * Relative prefix, so parseGroupsXml opens the bundled config from assets.
     */
    public static String assetDir = WatermarkConfig.embeddedAssetDir;

    /**
     * 解析 layout_params 属性
     */
    private static ConstraintLayout.LayoutParams parseLayoutParams(
            Context context, String value) {
        // Entries are split on ";" and each value is what follows the first ":". For example
        // "width:-1;height:40;bottomToBottom:0;leftMargin:12" gives full width, 40 dp height,
        // bottom tied to the parent (id 0 is ConstraintLayout's PARENT_ID) and a 12 dp left
        // margin.
        String[] params = value.split(";");
        // Width and height start at 0, which ConstraintLayout treats as match-constraint when an
        // entry leaves them out.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        for (String param : params) {
            // With no colon indexOf gives -1, so the value is the whole entry.
            int index = param.indexOf(':');
            String v = param.substring(index + 1);
            // Keys are matched by substring in this order and the first hit wins, so a new key
            // containing "width" or "height" would land in those branches. Keys that match nothing
            // are ignored.
            if (param.contains("width")) {
                lp.width = parseDimension(context, v);
            } else if (param.contains("height")) {
                lp.height = parseDimension(context, v);
            } else if (param.contains("bottomToBottom")) {
                // Constraint targets are raw numeric view ids, the same numbers the id attributes
                // set in buildWatermarkLayout.
                lp.bottomToBottom = Integer.parseInt(v);
            } else if (param.contains("leftToLeft")) {
                lp.leftToLeft = Integer.parseInt(v);
            } else if (param.contains("topToTop")) {
                lp.topToTop = Integer.parseInt(v);
            } else if (param.contains("rightToRight")) {
                lp.rightToRight = Integer.parseInt(v);
            } else if (param.contains("topToBottom")) {
                lp.topToBottom = Integer.parseInt(v);
            } else if (param.contains("bottomToTop")) {
                lp.bottomToTop = Integer.parseInt(v);
            } else if (param.contains("leftToRight")) {
                lp.leftToRight = Integer.parseInt(v);
            } else if (param.contains("rightToLeft")) {
                lp.rightToLeft = Integer.parseInt(v);
            } else if (param.contains("leftMargin")) {
                // Margins are written in dp and converted to pixels for this context.
                lp.leftMargin = DensityUtils.dpToPx(context, Integer.parseInt(v));
            } else if (param.contains("bottomMargin")) {
                int bottommargin = Integer.parseInt(v);
                bottommargin = DensityUtils.dpToPx(context, bottommargin);
                lp.bottomMargin = bottommargin;
            } else if (param.contains("rightMargin")) {
                lp.rightMargin = DensityUtils.dpToPx(context, Integer.parseInt(v));
            } else if (param.contains("topMargin")) {
                lp.topMargin = DensityUtils.dpToPx(context, Integer.parseInt(v));
            } else if (param.contains("rect")) {
                // Any value containing "h" gives "h,1:1" and anything else "w,1:1", a square ratio
                // with the named side derived by ConstraintLayout.
                if (v.contains("h")) {
                    lp.dimensionRatio = "h,1:1";
                } else {
                    lp.dimensionRatio = "w,1:1";
                }
            } else if (param.contains("verticalChainStyle")) {
                lp.verticalChainStyle = Integer.parseInt(v);
            } else if (param.contains("horizontalChainStyle")) {
                lp.horizontalChainStyle = Integer.parseInt(v);
            }
        }
        return lp;
    }

    /**
     * Only the exact strings "-1" and "-2" map to MATCH_PARENT and WRAP_CONTENT. Anything else is
     * parsed as a float dp value and converted with DensityUtils.dpToPx.
     */
    private static int parseDimension(Context context, String value) {
        if ("-1".equals(value)) {
            return ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        if ("-2".equals(value)) {
            return ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }
        return DensityUtils.dpToPx(context, Float.parseFloat(value));
    }

    /**
     * The downloaded config is used only if it parses to at least one group. Otherwise the bundled
     * asset is tried, and if that also fails an empty list is returned, so the result is never
     * null.
     */
    public static List<WatermarkGroup> loadWatermarkGroups() {
        // 先尝试缓存
        String cachedPath = WatermarkLoader.getCachedConfigPath();
        if (cachedPath != null) {
            List<WatermarkGroup> groups = parseGroupsXml(cachedPath);
            if (groups != null && !groups.isEmpty()) return groups;
        }
        // 回退内置 assets
        List<WatermarkGroup> result = parseGroupsXml(assetDir + WatermarkConfig.configFileName);
        if (result != null && !result.isEmpty()) return result;
        return new ArrayList<>(0);
    }

    /**
     * Paths starting with "/" are read from the filesystem, others from the app's assets. Returns
     * null on an I/O or XML error and an empty list when no group element appears.
     */
    public static List<WatermarkGroup> parseGroupsXml(String path) {
        InputStream stream = null;
        try {
            if (path.startsWith("/")) {
                stream = new FileInputStream(path);
            } else {
                Context context = ActivityTracker.getInstance().getApplication();
                stream = context.getAssets().open(path);
            }
            List<WatermarkGroup> arList = new ArrayList<>();
            WatermarkGroup group = null;
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stream, "utf-8");
            int event = xmlPullParser.getEventType();
            String getUrl = null;
            String zipUrl = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("root".equals(nodeName)) {
                            for (int i = 0, n = xmlPullParser.getAttributeCount();
                                 i < n; i++) {
                                String attrName = xmlPullParser.getAttributeName(i);
                                String attrValue = xmlPullParser.getAttributeValue(i);
                                if ("server".equals(attrName)) {
                                    String localServerUrl = WatermarkConfig.embeddedServerUrl;
                                    // Either way serverUrl becomes the attribute value; a root
                                    // without a server attribute leaves the previous serverUrl in
                                    // place.
                                    if (!localServerUrl.equals(attrValue)) {
                                        localServerUrl = attrValue;
                                    }
                                    serverUrl = localServerUrl;
                                }
                            }
                            // These prefixes are built only after the root's attributes are read,
                            // so watermark elements must come after root to carry the server base.
                            getUrl = serverUrl + "image_r15/thumb";
                            zipUrl = serverUrl + "zip/mark";
                        } else if ("group".equals(nodeName)) {
                            // Each group element starts a new group and adds it at once, so groups
                            // keep document order even when empty.
                            group = new WatermarkGroup();
                            for (int i = 0, n = xmlPullParser.getAttributeCount();
                                 i < n; i++) {
                                String attrName = xmlPullParser.getAttributeName(i);
                                String attrValue = xmlPullParser.getAttributeValue(i);
                                if ("name".equals(attrName)) {
                                    group.setName(attrValue);
                                } else if ("type".equals(attrName)) {
                                    group.setType(attrValue);
                                }
                            }
                            arList.add(group);
                        } else if ("watermark".equals(nodeName)) {
                            // A watermark before any group element is dropped; later ones attach
                            // to the most recent group.
                            if (group == null) break;
                            Watermark watermark = new Watermark();
                            for (int i = 0, n = xmlPullParser.getAttributeCount();
                                 i < n; i++) {
                                String attrName = xmlPullParser.getAttributeName(i);
                                String attrValue = xmlPullParser.getAttributeValue(i);
                                // The id is the key and the suffix of both URLs. Id "12" gives
                                // serverUrl + "image_r15/thumb12" and serverUrl +
                                // "zip/mark12.zip", and the key later names the folder mark12 that
                                // buildWatermarkLayout reads.
                                if ("id".equals(attrName)) {
                                    watermark.setThumbUrl(getUrl + attrValue);
                                    watermark.setZipUrl(zipUrl + attrValue + ".zip");
                                    watermark.setKey(attrValue);
                                } else if ("format".equals(attrName)) {
                                    // The attribute's presence alone sets the flag; its value is
                                    // not read.
                                    watermark.setFormat(true);
                                }
                            }
                            group.addWatermark(watermark);
                        }
                        break;
                    default:
                        break;
                }
                // Only START_TAG events do work; every other event just advances.
                event = xmlPullParser.next();
            }
            return arList;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the null return after an error.
            IoUtils.closeQuietly(stream);
        }
        return null;
    }

    /**
     * Clears the layout first so repeated calls replace the views rather than stack them; a null
     * watermark stops there. Views are added in document order, so later elements draw above
     * earlier ones.
     */
    public static void buildWatermarkLayout(Watermark watermark, WaterMarkLayout waterMarkLayout) {
        InputStream stream = null;
        try {
            if (waterMarkLayout.getChildCount() > 0) {
                waterMarkLayout.removeAllViews();
            }
            if (watermark != null) {
                // The unpacked folder is <watermark dir>/mark<key>, e.g. key "12" gives
                // .../watermark/mark12/layout.xml. Pictures and fonts named in the layout are read
                // from the same folder.
                String dir = WatermarkLoader.getWatermarkDir() + "/mark" + watermark.getKey();
                String filePath = dir + "/layout.xml";
                Context context = waterMarkLayout.getContext();
                // An absolute path is read from the filesystem; a relative one would be opened
                // from assets.
                if (filePath.startsWith("/")) {
                    stream = new FileInputStream(filePath);
                } else {
                    stream = context.getAssets().open(filePath);
                }
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(stream, "utf-8");
                for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                     event = xmlPullParser.next()) {
                    View view;
                    // Reset on every event so an element without layout_params is never added with
                    // the previous element's params.
                    ConstraintLayout.LayoutParams layoutParams = null;
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = xmlPullParser.getName();
                            if ("ImageView".equals(name)) {
                                // FIT_XY is the default, and a later scaleType attribute (an enum
                                // name such as CENTER_CROP) replaces it.
                                view = new WatermarkImageView(context);
                                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                                for (int i = 0, n = xmlPullParser.getAttributeCount();
                                     i < n; i++) {
                                    String attrName = xmlPullParser.getAttributeName(i);
                                    String attrValue = xmlPullParser.getAttributeValue(i);
                                    if ("layout_params".equals(attrName)) {
                                        layoutParams = parseLayoutParams(context, attrValue);
                                    } else if ("src".equals(attrName)) {
                                        // Sources starting with "picture" are files in the
                                        // watermark folder, loaded by Glide with no disk cache so
                                        // a replaced file is read afresh. Any other value is
                                        // looked up as a drawable name in the app package.
                                        if (attrValue != null && attrValue.startsWith("picture")) {
                                            String imagePath = dir + "/" + attrValue;
                                            Glide.with(context).load(imagePath)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) view);
                                        } else {
                                            ((ImageView) view).setImageResource(
                                                    context.getResources()
                                                            .getIdentifier(attrValue, "drawable", context.getPackageName()));
                                        }
                                    } else if ("id".equals(attrName)) {
                                        // Ids are numeric so layout_params constraints in other
                                        // elements can point at this view.
                                        view.setId(Integer.parseInt(attrValue));
                                    } else if ("scaleType".equals(attrName)) {
                                        ((ImageView) view).setScaleType(ImageView.ScaleType.valueOf(attrValue));
                                    } else if ("backgroundColor".equals(attrName)) {
                                        view.setBackgroundColor(Color.parseColor(attrValue));
                                    } else if ("adjustViewBounds".equals(attrName)) {
                                        ((ImageView) view).setAdjustViewBounds(true);
                                    }
                                }
                                // An element without layout_params is skipped: continue advances
                                // the for loop to the next event and bypasses addView.
                                if (layoutParams == null) {
                                    continue;
                                }
                            } else if ("TextView".equals(name)) {
                                // Attributes are applied in document order. "font" loads a
                                // typeface file from the watermark folder, while "typeface"
                                // creates one from a family name, so whichever comes later wins.
                                view = new WatermarkTextView(context);
                                for (int i = 0, n = xmlPullParser.getAttributeCount();
                                     i < n; i++) {
                                    String attrName = xmlPullParser.getAttributeName(i);
                                    String attrValue = xmlPullParser.getAttributeValue(i);
                                    if ("layout_params".equals(attrName)) {
                                        layoutParams = parseLayoutParams(context, attrValue);
                                    } else if ("pattern".equals(attrName)) {
                                        ((WatermarkTextView) view).setPattern(attrValue);
                                    } else if ("font".equals(attrName)) {
                                        ((WatermarkTextView) view).setTypeface(Typeface.createFromFile(dir + "/" + attrValue));
                                    } else if ("textSize".equals(attrName)) {
                                        ((WatermarkTextView) view).setTextSize(Integer.parseInt(attrValue));
                                    } else if ("textColor".equals(attrName)) {
                                        ((WatermarkTextView) view).setTextColor(Color.parseColor(attrValue));
                                    } else if ("locationType".equals(attrName)) {
                                        ((WatermarkTextView) view).setLocationType(attrValue);
                                    } else if ("singleLine".equals(attrName)) {
                                        ((WatermarkTextView) view).setSingleLine();
                                    } else if ("format".equals(attrName)) {
                                        ((WatermarkTextView) view).setFormat(attrValue);
                                    } else if ("id".equals(attrName)) {
                                        view.setId(Integer.parseInt(attrValue));
                                    } else if ("lineSpacing".equals(attrName)) {
                                        // Two comma-separated values are extra spacing then
                                        // multiplier, e.g. "4,1.2"; a single value is a multiplier
                                        // with no extra spacing.
                                        if (attrValue.contains(",")) {
                                            String[] values = MediaUtils.splitAtChar(attrValue, ',');
                                            ((WatermarkTextView) view).setLineSpacing(
                                                    Float.parseFloat(values[0]), Float.parseFloat(values[1]));
                                        } else {
                                            ((WatermarkTextView) view).setLineSpacing(
                                                    0, Float.parseFloat(attrValue));
                                        }
                                    } else if ("vertical".equals(attrName)) {
                                        ((WatermarkTextView) view).setVertical(true);
                                    } else if ("setGravity".equals(attrName)) {
                                        ((WatermarkTextView) view).setGravity(Integer.parseInt(attrValue));
                                    } else if ("autoSize".equals(attrName)) {
                                        ((WatermarkTextView) view).autoSize(attrValue);
                                    } else if ("allCaps".equals(attrName)) {
                                        ((WatermarkTextView) view).setAllCaps(Boolean.parseBoolean(attrValue));
                                    } else if ("text".equals(attrName)) {
                                        ((WatermarkTextView) view).setText(attrValue);
                                    } else if ("rotation".equals(attrName)) {
                                        ((WatermarkTextView) view).setRotation(Float.parseFloat(attrValue));
                                    } else if ("letterSpacing".equals(attrName)) {
                                        // setLetterSpacing needs API 21, so on older devices the
                                        // attribute is ignored.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ((WatermarkTextView) view).setLetterSpacing(Float.parseFloat(attrValue));
                                        }
                                    } else if ("includeFontPadding".equals(attrName)) {
                                        ((WatermarkTextView) view).setIncludeFontPadding(Boolean.parseBoolean(attrValue));
                                    } else if ("padding".equals(attrName)) {
                                        // Four comma-separated dp values in left, top, right,
                                        // bottom order, each converted to pixels.
                                        String[] values = attrValue.split(",");
                                        ((WatermarkTextView) view).setPadding(
                                                DensityUtils.dpToPx(context, Float.parseFloat(values[0])),
                                                DensityUtils.dpToPx(context, Float.parseFloat(values[1])),
                                                DensityUtils.dpToPx(context, Float.parseFloat(values[2])),
                                                DensityUtils.dpToPx(context, Float.parseFloat(values[3])));
                                    } else if ("shadowColor".equals(attrName)) {
                                        ((WatermarkTextView) view).setShadowLayer(6,
                                                0, 0, Color.parseColor(attrValue));
                                    } else if ("typeface".equals(attrName)) {
                                        // A name ending in "BOLD" loses that suffix and is created
                                        // bold, e.g. "sans-serifBOLD" gives bold sans-serif; any
                                        // other name gets normal style.
                                        if (attrValue.endsWith("BOLD")) {
                                            ((WatermarkTextView) view).setTypeface(Typeface.create(
                                                    attrValue.replace("BOLD", ""), Typeface.BOLD));
                                        } else {
                                            ((WatermarkTextView) view).setTypeface(
                                                    Typeface.create(attrValue, Typeface.NORMAL));
                                        }
                                    }
                                }
                                // The check comes before the text is filled. Only views that will
                                // be added get their text for the current time and their location,
                                // and only after pattern, format and the other attributes are set.
                                if (layoutParams == null) {
                                    continue;
                                }
                                ((WatermarkTextView) view).updateText(System.currentTimeMillis());
                                ((WatermarkTextView) view).setLocation();
                            } else if ("Space".equals(name)) {
                                // Space takes only layout params and an id, giving other views an
                                // invisible anchor to constrain against.
                                view = new Space(context);
                                for (int i = 0, n = xmlPullParser.getAttributeCount();
                                     i < n; i++) {
                                    String attrName = xmlPullParser.getAttributeName(i);
                                    String attrValue = xmlPullParser.getAttributeValue(i);
                                    if ("layout_params".equals(attrName)) {
                                        layoutParams = parseLayoutParams(context, attrValue);
                                    } else if ("id".equals(attrName)) {
                                        view.setId(Integer.parseInt(attrValue));
                                    }
                                }
                                if (layoutParams == null) {
                                    continue;
                                }
                            } else {
                                // Tags other than ImageView, TextView and Space, including the
                                // document's root element, add nothing.
                                continue;
                            }
                            // Reached only when the element produced both a view and layout
                            // params.
                            waterMarkLayout.addView(view, layoutParams);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure, such as a missing layout.xml, deletes both the unpacked folder and
            // its zip. watermark is non-null here because all I/O happens inside the null check.
            String dirPath = WatermarkLoader.getWatermarkDir() + "/mark" + watermark.getKey();
            File dir = new File(dirPath);
            File zipFile = new File(dirPath + ".zip");
            FileUtils.delete(dir);
            FileUtils.delete(zipFile);
        } catch (XmlPullParserException e) {
            // A malformed layout keeps whatever views were added before the error.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

}
