/*
 * Builds the sticker group lists for a camera type and holds the shared no-effect sticker.
 * getStickerCategories loads groups from the local config file, or else from the bundled asset
 * config, and puts a "My" group of downloaded stickers in front. In test mode it also appends a
 * group built from bundle files on storage. The "My" list starts with a null placeholder whenever
 * it has entries, and addMatchingSticker inserts a new download right after that placeholder.
 */
package com.tormero.face.beauty;

import android.util.Log;

import com.lb.library.CollectionUtil;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.face.sticker.StickerLoader;
import com.tormero.face.sticker.StickerXmlParser;
import com.tormero.face.entity.EffectGroup;
import com.tormero.face.entity.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StickerItemFactory {
    /**
     * Shared no-effect sticker with path "none"; FuDataHelper passes it to setSticker to clear a
     * category.
     */
    public final static StickerItem NONE_STICKER;

    static {
        StickerItem item = new StickerItem();
        item.setBundleName("none");
        item.setImageUrl("");
        item.setPath("none");
        item.setMaxFace(1);
        item.setEffectType(0);
        item.setDescription(0);
        item.setDisplayName("");
        NONE_STICKER = item;
    }

    // Newest first, then by bundle name
    private static int compareStickers(StickerItem sticker1, StickerItem sticker2) {
        // Timestamps 200 and 100 give tmp 100, so the newer sticker sorts first; equal timestamps
        // fall back to bundle name order.
        long tmp = sticker1.getTimestamp() - sticker2.getTimestamp();
        if (tmp > 0) {
            return -1;
        }
        if (tmp < 0) {
            return 1;
        }
        return sticker1.getBundleName().compareTo(sticker2.getBundleName());
    }

    private static int compareFileNames(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Matches the view type case-insensitively and returns the first hit. With no match it returns
     * 1, an index that exists only when the list holds at least two groups.
     */
    public static int findIndexByName(List<EffectGroup> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getViewType().equalsIgnoreCase(path)) {
                return i;
            }
        }
        return 1;
    }

    // Builds a category from the bundles found under FuStickers/ on storage
    private static EffectGroup createTestCategory() {
        List<StickerItem> stickers = new ArrayList<>();
        File stickerDir = new File(FileUtils.getStorageRoot(), "FuStickers/");
        // Each subfolder maps to the effect type at the same position, so "ar" gets 2 and
        // "face_warp" gets 10. A missing folder makes listFiles return null and is skipped.
        String[] dirNames = {"sticker", "ar", "expression", "background", "gesture", "face_warp"};
        int[] effectTypes = {1, 2, 4, 5, 6, 10};
        for (int i = 0, n = dirNames.length; i < n; i++) {
            File dir = new File(stickerDir, dirNames[i]);
            int effectType = effectTypes[i];
            File[] files = dir.listFiles(StickerItemFactory::isBundleFile);
            if (files != null) {
                Arrays.sort(files, StickerItemFactory::compareFileNames);
                for (File file : files) {
                    StickerItem item = new StickerItem();
                    item.setBundleName(file.getName());
                    item.setPath(file.getAbsolutePath());
                    item.setMaxFace(4);
                    item.setEffectType(effectType);
                    item.setDescription(0);
                    item.setDisplayName("");
                    item.setEnabled(true);

                    // The preview is a same-named .png beside the bundle, with a fixed remote
                    // image used when it is absent.
                    File imageFile = new File(dir, FileUtils.getNameWithoutExtension(file.getAbsolutePath()) + ".png");
                    item.setImageUrl(imageFile.exists() ? imageFile.getAbsolutePath() : "https://tenfei03.cfp.cn/creative/vcg/veer/1600water/veer-154074867.jpg");

                    stickers.add(item);
                }
            }
        }
        EffectGroup category = new EffectGroup();
        category.setName("Test");
        category.setStickers(stickers);
        return category;
    }

    public static List<EffectGroup> getStickerCategories(int type) {
        List<EffectGroup> configuredCategories = loadCategories(type);

        EffectGroup category = new EffectGroup();
        category.setName("My");
        category.setStickers(collectDownloadableStickers(configuredCategories));

        // Capacity leaves room for the "My" group and the optional test group.
        List<EffectGroup> categories = new ArrayList<>(configuredCategories.size() + 2);
        categories.add(category);
        categories.addAll(configuredCategories);

        if (DebugFlags.TEST_MODE) {
            EffectGroup testCategory = createTestCategory();
            // The test group is added only when at least one bundle was found.
            if (!testCategory.getStickers().isEmpty()) {
                categories.add(testCategory);
            }
        }

        return categories;
    }

    public static List<StickerItem> collectDownloadableStickers(List<EffectGroup> list) {
        List<StickerItem> downloads = new ArrayList<>();
        Iterator<EffectGroup> iterator = list.iterator();
        while (iterator.hasNext()) {
            EffectGroup category = iterator.next();
            for (StickerItem item : category.getStickers()) {
                // A non-zero last-modified time marks a downloaded sticker. The time is stored on
                // every such item, but only items that are not enabled are collected, each once.
                long timestamp = StickerDownloads.getLastModified(item);
                if (timestamp != 0) {
                    item.setTimestamp(timestamp);
                    if (!item.isEnabled() && !downloads.contains(item)) {
                        downloads.add(item);
                    }
                }
            }
        }
        // An empty result stays empty, without the placeholder.
        if (downloads.size() > 0) {
            Collections.sort(downloads, StickerItemFactory::compareStickers);
            // Leading placeholder entry
            downloads.add(0, null);
        }
        return downloads;
    }

    private static boolean isBundleFile(File file) {
        return file.getName().endsWith(".bundle");
    }

    private static List<EffectGroup> loadCategories(int type) {
        // Prefers the local config when it exists and parses to at least one group. It then tries
        // the asset config, and returns an empty list when both yield nothing.
        String path = StickerLoader.getLocalConfigPath();
        if (path != null) {
            List<EffectGroup> items = StickerXmlParser.parseStickers(path, type);
            if (!items.isEmpty()) {
                if (DebugFlags.LOG_ENABLED) {
                    Log.i("StickerItemFactory", "loadStickerItemsFromConfigFile from:" + path);
                }
                return items;
            }
        }
        List<EffectGroup> list = StickerXmlParser.parseStickers("camera/camera_ar_config_v2.xml", type);
        if (!list.isEmpty()) {
            if (DebugFlags.LOG_ENABLED) {
                Log.i("StickerItemFactory", "loadStickerItemsFromConfigFile from:camera/camera_ar_config_v2.xml");
            }
            return list;
        }

        return new ArrayList<>(1);
    }

    public static boolean addMatchingSticker(List<EffectGroup> categories, String bundleName) {
        // Needs the "My" group first plus at least one other group. Groups from index 1 onward are
        // searched, and the first match is placed at position 1, right after the placeholder. An
        // empty "My" list gets the placeholder first, so position 1 is valid. Returns false when
        // bundleName is null or nothing matches.
        if (bundleName != null && CollectionUtil.size(categories) >= 2) {
            EffectGroup first = categories.get(0);
            for (int i = 1, n = categories.size(); i < n; i++) {
                EffectGroup item = categories.get(i);
                for (StickerItem sticker : item.getStickers()) {
                    if (StickerDownloads.matchesItem(bundleName, sticker)) {
                        List<StickerItem> list = first.getStickers();
                        if (list.isEmpty()) {
                            list.add(null);
                        }
                        list.add(1, sticker);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
