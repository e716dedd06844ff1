/*
 * Parses the sticker catalogue asset straight from the source tree. A ratio of -1 keeps every
 * sticker, a ratio of 2 drops those meant for another ratio, and a missing file gives an empty
 * list. An inline XML file checks how an item without an attribute inherits it from its group or
 * the root.
 */
package com.tormero.face.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.face.entity.EffectGroup;
import com.tormero.face.entity.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * The sticker catalogue shipped with the app fills the sticker panel: groups, download addresses,
 * effect types and the ratios a sticker allows.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerXmlParserTest {

    /**
     * The path is relative to the working directory, so the test must run from the module
     * directory.
     */
    private static final String CONFIG = new File("src/main/assets/camera/camera_ar_config_v2.xml").getAbsolutePath();

    @Test
    public void shippedCatalogueGivesTheStickerGroups() {
        // Ratio -1 applies no filtering and yields the six groups of the shipped file.
        List<EffectGroup> groups = StickerXmlParser.parseStickers(CONFIG, -1);
        assertEquals(6, groups.size());
        assertEquals("sticker", groups.get(0).getViewType());
        StickerItem cat = groups.get(0).getStickers().get(0);
        assertEquals("cat_ears", cat.getBundleName());
        // The bundle's download address comes back from getDisplayName, while getPath holds the
        // local path that StickerDownloads computes.
        assertEquals("https://res.example/camera_fu/sticker/bundle/cat_ears.bundle", cat.getDisplayName());
        assertEquals("https://res.example/camera_fu/sticker/icon/cat_ears", cat.getImageUrl());
        assertEquals(StickerDownloads.getLocalPath(cat), cat.getPath());
        // The first sticker of groups 0, 1 and 5 each creates an instance of a different effect
        // class.
        assertTrue(cat.createEffect() instanceof com.faceunity.a.k.k.j.a_2);
        assertTrue(groups.get(1).getStickers().get(0).createEffect() instanceof com.faceunity.a.k.k.b.a_2);
        assertTrue(groups.get(5).getStickers().get(0).createEffect() instanceof com.faceunity.a.k.k.f.a_2);
    }

    @Test
    public void stickersForAnotherRatioAreLeftOut() {
        // With ratio 2, group 3 is left with no stickers and group 0 keeps only two of them.
        List<EffectGroup> groups = StickerXmlParser.parseStickers(CONFIG, 2);
        assertTrue(groups.get(3).getStickers().isEmpty());
        assertEquals(2, groups.get(0).getStickers().size());
        // A file that does not exist yields an empty list instead of an exception.
        assertTrue(StickerXmlParser.parseStickers(CONFIG + ".missing", -1).isEmpty());
    }

    @Test
    public void anItemThatOmitsAnAttributeTakesTheGroupOrRootValue() throws Exception {
        File xml = File.createTempFile("stickers", ".xml");
        try (FileWriter out = new FileWriter(xml)) {
            // The first item overrides imagePath and type, while "two" omits both. Its image URL
            // therefore becomes the root server "s/" plus the group's "g/" plus its name, which is
            // "s/g/two"; the group's imagePath wins over the root's "i/". Its type falls back to
            // the root's "sticker".
            out.write("<root server=\"s/\" bundlePath=\"b/\" imagePath=\"i/\" type=\"sticker\"><group name=\"g\" imagePath=\"g/\">"
                    + "<item name=\"one\" imagePath=\"x/\" type=\"mesh\" /><item name=\"two\" /></group></root>");
        }
        StickerItem two = StickerXmlParser.parseStickers(xml.getAbsolutePath(), -1).get(0).getStickers().get(1);
        assertEquals("s/g/two", two.getImageUrl());
        assertTrue(two.createEffect() instanceof com.faceunity.a.k.k.j.a_2);
    }
}
