/*
 * Opens two editor tools and the shop's font page, then checks that the sticker, decorate and font
 * configs fetched from the local server are cached byte for byte. cached and server are parallel
 * arrays: entry i of cached is compared with entry i of server under the server's stub folder.
 * Three version files are polled as the sign that the fetches have ended, with settle called up to
 * 20 times.
 */
package com.tormero.photoeditor.model.config;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;

import com.lb.library.FileUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.EditorTestSupport;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.manager.params.EditorParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArtConfigTest {

    /**
     * A path relative to the working directory that points at the local server's copies of the
     * config files.
     */
    private static final String SERVER = "stubs/localserver/files/res-a.cdn.example/config/";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void stickerDecorateAndFontPagesCacheTheServersConfigs() throws Exception {
        // Version files are cached in a config folder under the library's root path.
        File root = new File(FileUtils.getRootPath(), "config");
        File fontDb = RuntimeEnvironment.getApplication().getDatabasePath("font_pro.db");

        // The editor's sticker page and decorate tool, and the shop's font page.
        String photo = com.tormero.photoeditor.ui.EditorTestSupport.photos(1).get(0).getData();
        PhotoEditorActivity editor = com.tormero.photoeditor.ui.EditorTestSupport.launch(
                PhotoEditorActivity.class, EditorParams.TAG, new EditorParams().setPath(photo));
        EditorTestSupport.passClickThrottle();
        editor.findViewById(R.id.btn_text).performClick();
        EditorTestSupport.passClickThrottle();
        editor.findViewById(R.id.btn_element).performClick();
        Robolectric.buildActivity(ShopActivity.class, new Intent(editor, ShopActivity.class)
                .putExtra("key_shop_open_pager", ShopActivity.PAGER_TEXT)
                .putExtra("key_shop_show_all_pager", false)).setup();

        // The order must match server below: each cached file sits at the same index as the server
        // file it should equal.
        File[] cached = {new File(ArtConfig.resourceLocalPath), new File(root, "resource_version_art.txt"),
                new File(ArtConfig.decorateLocalPath), new File(root, "decorate_version_art.txt"),
                new File(root, "font_pro_version.txt"), fontDb};
        String[] server = {"resource_art.json", "resource_version_art.txt", "decorate_art.json",
                "decorate_version_art.txt", "font_pro_version.txt", "font_pro.db"};
        // Waits only for the three version files. The asserts then expect the two json configs and
        // the font database to have been written by that time as well.
        for (int i = 0; i < 20 && !(cached[1].exists() && cached[3].exists() && cached[4].exists()); i++) {
            com.tormero.photoeditor.ui.EditorTestSupport.settle();
        }
        // Each version file holds the server's version, beside the server's config.
        for (int i = 0; i < cached.length; i++) {
            // The server file name labels a failing comparison, so a mismatch shows which file
            // differs.
            assertArrayEquals(server[i], Files.readAllBytes(new File(SERVER + server[i]).toPath()),
                    Files.readAllBytes(cached[i].toPath()));
        }
    }
}
