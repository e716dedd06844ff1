/*
 * Reads a sticker config XML, either from an absolute file path or from the app's assets, into a
 * list of EffectGroup objects holding StickerItem entries. The parser walks root, group and item
 * start tags in a single pass. The server, bundlePath, imagePath and type attributes may be set at
 * any of these levels, and each item resolves them innermost-first through LevelValue before
 * building its URLs. StickerAttributeMapper turns the textual type, movement and screen attributes
 * into numeric ids and string resources. Items whose screen ratio does not match the requested one
 * are dropped, and any exception empties the whole result.
 */
package com.tormero.face.sticker;

import android.app.Application;
import android.util.SparseIntArray;
import android.util.Xml;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;
import com.lb.library.StringUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.face.entity.EffectGroup;
import com.tormero.face.entity.StickerItem;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class StickerXmlParser {

    // value defined at root, group or item level; the innermost one wins
    private static final class LevelValue<T> {
        private T rootValue;
        private T groupValue;
        private T itemValue;

        /**
         * Null counts as unset at each level, so null is returned only when no level supplied a
         * value.
         */
        public T resolve() {
            if (null != itemValue) {
                return itemValue;
            } else if (null != groupValue) {
                return groupValue;
            } else {
                return rootValue;
            }
        }
    }

    /**
     * Maps XML attribute values onto the numeric codes and string resources that StickerItem
     * stores; its tables are rebuilt on each parseStickers call.
     */
    private static final class StickerAttributeMapper {
        private final SparseIntArray movementNameIds;
        private final Map<String, Integer> typeIds;
        private final SparseIntArray movementTypes;
        private final Map<String, Integer> ratioIds;

        public StickerAttributeMapper() {
            movementNameIds = buildMovementNameIds();
            typeIds = buildTypeIds();
            movementTypes = buildMovementTypes();
            ratioIds = buildRatioIds();
        }

        private SparseIntArray buildMovementNameIds() {
            SparseIntArray sa = new SparseIntArray();
            sa.put(1, R.string.movement_1);
            sa.put(2, R.string.movement_2);
            sa.put(3, R.string.movement_3);
            sa.put(4, R.string.movement_4);
            sa.put(5, R.string.movement_5);
            sa.put(6, R.string.movement_6);
            sa.put(7, R.string.movement_7);
            sa.put(8, R.string.movement_8);
            sa.put(9, R.string.movement_9);
            sa.put(10, R.string.movement_10);
            sa.put(11, R.string.movement_11);
            sa.put(12, R.string.movement_12);
            sa.put(13, R.string.movement_13);
            sa.put(14, R.string.movement_14);
            sa.put(15, R.string.movement_15);
            sa.put(16, R.string.movement_16);
            sa.put(17, R.string.movement_17);
            sa.put(18, R.string.movement_18);
            sa.put(19, R.string.movement_19);
            sa.put(20, R.string.movement_20);
            sa.put(21, R.string.movement_21);
            sa.put(22, R.string.movement_22);
            sa.put(23, R.string.movement_23);

            return sa;
        }

        /**
         * Keyed by the type ids from buildTypeIds; the value becomes the item's max face count,
         * and ids not listed here get 1 from getMovementType.
         */
        private SparseIntArray buildMovementTypes() {
            SparseIntArray sa = new SparseIntArray();
            sa.put(1, 4);
            sa.put(2, 4);
            sa.put(4, 4);
            sa.put(5, 2);
            sa.put(6, 2);
            sa.put(10, 4);

            return sa;
        }

        /**
         * Missing or unknown type names fall back to 1 in getTypeId, the same id as "sticker".
         */
        private Map<String, Integer> buildTypeIds() {
            Map<String, Integer> types = new HashMap<>();
            types.put("mesh", 2);
            types.put("expression", 4);
            types.put("background", 5);
            types.put("gesture", 6);
            types.put("facewarp", 10);
            types.put("sticker", 1);

            return types;
        }

        private Map<String, Integer> buildRatioIds() {
            Map<String, Integer> ratioIds = new HashMap<>();
            ratioIds.put("full", 0);

            ratioIds.put("4:3", 1);

            ratioIds.put("1:1", 2);

            //不做ratio限制（会显示所有ratio）
            ratioIds.put("any", -1);

            return ratioIds;
        }

        public int getMovementNameId(int movement) {
            // Movements outside 1..23, including the 0 used when the attribute is missing, give 0.
            int id = movementNameIds.get(movement, 0);
            return id;
        }

        public int getTypeId(String type) {
            Integer val = typeIds.get(type);
            if (null == val) {
                val = 1;
            }

            return val;
        }

        /**
         * Called with the item's type id: "gesture" (6) gives 2, and an unlisted id such as 3
         * gives 1.
         */
        public int getMovementType(int movementName) {
            int typeId = 1;
            return movementTypes.get(movementName, typeId);
        }

        /**
         * Both null and unknown names give -1, the same as "any", so such items pass every ratio
         * filter.
         */
        public int getRatioId(String name) {
            int defId = -1;
            do {
                if (null == name) {
                    break;
                }

                Integer id = ratioIds.get(name);
                if (null == id) {
                    break;
                }
                defId = id;
            } while (false);

            return defId;
        }
    }

    /**
     * A requireRatioId of -1 accepts every item; otherwise an item is kept when its screen id
     * equals requireRatioId or is -1.
     */
    public static List<EffectGroup> parseStickers(String assetsPath, int requireRatioId) {
        LevelValue<String> serverValue = new LevelValue<>();
        LevelValue<String> bundleValue = new LevelValue<>();
        LevelValue<String> imageValue = new LevelValue<>();
        LevelValue<String> typeValue = new LevelValue<>();

        StickerAttributeMapper attrMapper = new StickerAttributeMapper();

        List<EffectGroup> groupList = new ArrayList<>(7);
        EffectGroup group = null;

        Application app = ActivityTracker.getInstance().getApplication();
        InputStream is = null;
        try {
            is = (assetsPath.startsWith("/")) ? new FileInputStream(assetsPath) : app.getAssets().open(assetsPath);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int what = parser.getEventType();
            while (what != XmlPullParser.END_DOCUMENT) {
                switch (what) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if ("root".equals(tag)) {
                            // Each root tag resets the root-level values, so attributes from an
                            // earlier root do not carry over.
                            serverValue.rootValue = null;
                            bundleValue.rootValue = null;
                            imageValue.rootValue = null;
                            typeValue.rootValue = null;
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if ("server".equals(attributeName)) {
                                    serverValue.rootValue = attributeValue;
                                } else if ("bundlePath".equals(attributeName)) {
                                    bundleValue.rootValue = attributeValue;
                                } else if ("imagePath".equals(attributeName)) {
                                    imageValue.rootValue = attributeValue;
                                } else if ("type".equals(attributeName)) {
                                    typeValue.rootValue = attributeValue;
                                }
                            }
                        } else if ("group".equals(tag)) {
                            String name = null;
                            // Starting a group clears both the group-level and item-level values,
                            // so the previous group's settings never reach this group's items.
                            serverValue.groupValue = null;
                            bundleValue.groupValue = null;
                            imageValue.groupValue = null;
                            typeValue.groupValue = null;

                            serverValue.itemValue = null;
                            bundleValue.itemValue = null;
                            imageValue.itemValue = null;
                            typeValue.itemValue = null;

                            String viewType = "none";
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String name2 = parser.getAttributeName(i);
                                String value2 = parser.getAttributeValue(i);
                                if ("name".equals(name2)) {
                                    name = value2;
                                } else if ("bundlePath".equals(name2)) {
                                    bundleValue.groupValue = value2;
                                } else if ("imagePath".equals(name2)) {
                                    imageValue.groupValue = value2;
                                } else if ("type".equals(name2)) {
                                    typeValue.groupValue = value2;
                                } else if ("server".equals(name2)) {
                                    serverValue.groupValue = value2;
                                } else if ("viewType".equals(name2)) {
                                    viewType = value2;
                                }
                            }
                            // Each group tag creates a new group even if its name repeats, and the
                            // items that follow attach to the most recent group.
                            group = new EffectGroup();
                            group.setName(name);
                            if (null != viewType) {
                                group.setViewType(viewType);
                            }
                            groupList.add(group);
                        } else if ("item".equals(tag)) {
                            // Items that appear before any group are skipped.
                            if (null == group) {
                                break;
                            }

                            // Item-level values are cleared for each item, so an item that omits
                            // an attribute falls back to the group or root value.
                            serverValue.itemValue = null;
                            bundleValue.itemValue = null;
                            imageValue.itemValue = null;
                            typeValue.itemValue = null;
                            String name = null;
                            int movement = 0;
                            String ratio = null;
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String name2 = parser.getAttributeName(i);
                                String value2 = parser.getAttributeValue(i);
                                if ("name".equals(name2)) {
                                    name = value2;
                                } else if ("bundlePath".equals(name2)) {
                                    bundleValue.itemValue = value2;
                                } else if ("imagePath".equals(name2)) {
                                    imageValue.itemValue = value2;
                                } else if ("type".equals(name2)) {
                                    typeValue.itemValue = value2;
                                } else if ("server".equals(name2)) {
                                    serverValue.itemValue = value2;
                                } else if ("movement".equals(name2)) {
                                    // A value that does not parse falls back to 0, which maps to
                                    // no description.
                                    movement = StringUtils.parseInt(value2, 0);
                                } else if ("screen".equals(name2)) {
                                    ratio = value2;
                                }
                            }

                            // With server "srv/", imagePath "img/", bundlePath "b/" and name
                            // "cat", url is "srv/img/cat" and bundle is "srv/b/cat.bundle".
                            String url = serverValue.resolve() + imageValue.resolve() + name;
                            String bundle = serverValue.resolve() + bundleValue.resolve() + name + ".bundle";

                            int typeId = attrMapper.getTypeId(typeValue.resolve());

                            int movementNameId = attrMapper.getMovementNameId(movement);
                            // The max face count is derived from the type id, not from the
                            // movement.
                            int movementType = attrMapper.getMovementType(typeId);

                            StickerItem item = new StickerItem();
                            item.setBundleName(name);
                            item.setImageUrl(url);
                            item.setMaxFace(movementType);
                            item.setEffectType(typeId);
                            item.setDescription(movementNameId);
                            // The display name holds the full bundle URL, while the icon URL is
                            // the bundle path without the server prefix, for example
                            // "b/cat.bundle".
                            item.setDisplayName(bundle);
                            item.setIconUrl(bundleValue.resolve() +  name + ".bundle");
                            // Computed from the item as filled in so far.
                            item.setPath(StickerDownloads.getLocalPath(item));

                            item.setScreen(attrMapper.getRatioId(ratio));
                            // With requireRatioId 1 ("4:3"), a "4:3" item (1) and an unrestricted
                            // item (-1) are kept and a "1:1" item (2) is dropped; with -1 every
                            // item is kept.
                            if (requireRatioId == -1 || (item.getScreen() == -1 || requireRatioId == item.getScreen())) {

                                group.addSticker(item);
                            }
                        }
                        // Other tags, end tags and text need no handling, because each start tag
                        // resets its own level before reading attributes.
                        break;
                    }
                }
                what = parser.next();
            }
        } catch (Exception ex) {
            DebugFlags.logError("StickerXmlParser", (Throwable) ex);
            // Clearing the list means a malformed file yields no groups at all, rather than the
            // groups parsed before the error.
            groupList.clear();
        } finally {
            IoUtils.closeQuietly((Closeable) is);
        }
        return groupList;
    }
}
