/*
 * Runs a font download end to end against a local server. A copied font database lists one English
 * font, DownloadHelper fetches its archive, ZipUtils unpacks it, and FontDao then lists the font
 * as available. The download reports its end through a listener, so the test polls the main looper
 * until that callback sets a result or the wait runs out.
 */
package com.tormero.photoeditor.model.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lb.library.ActivityTracker;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.utils.ZipUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import localserver.LocalServer;

/**
 * The class runs with Conscrypt turned off as the security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FontDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test runs.
        LocalServer.start();
    }

    @Test
    public void downloadedFontIsUnzippedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ActivityTracker is initialised with the application before any DAO or download call.
        ActivityTracker.getInstance().init(app);
        // The bundled font database, as FontDatabaseHelper copies it from the assets.
        File db = app.getDatabasePath("font_pro.db");
        db.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite a database left over from an earlier run.
        Files.copy(new File("src/main/assets/config/font_pro.db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);

        List<FontEntity> english = FontDao.getInstance().queryByLanguage("English");
        assertEquals(1, english.size());
        FontEntity font = english.get(0);
        // Before the download, the font is not among the available ones.
        assertFalse(FontDao.getInstance().queryAllAvailable().contains(font));

        // 0 is the expected return of startDownload for this font's paths.
        assertEquals(0, DownloadHelper.startDownload(font.getDownloadPath(), font.getSavePath()));
        // Stays -1 until onDownloadEnd writes its state; a single array slot lets the anonymous
        // listener write to it.
        final int[] result = {-1};
        DownloadHelper.downloadUpdateResumable(font.getDownloadPath(), font.getSavePath(), true, new DownloadListener() {
            @Override
            public void onDownloadStart(String key) {
            }

            @Override
            public void onDownloadProgress(String key, long downloaded, long total) {
            }

            @Override
            public void onDownloadEnd(String key, int state) {
                result[0] = state;
            }
        });
        // At most 500 rounds of 20 ms, about ten seconds, idling the main looper each time so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, result[0]);
        // The archive is unpacked into the unzip path, which must then hold a non-empty file named
        // font.
        assertTrue(ZipUtils.ensureUnzipped(font.getSavePath(), font.getUnzipPath()));
        assertTrue(new File(font.getUnzipPath(), "font").length() > 0);

        List<FontEntity> available = FontDao.getInstance().queryAllAvailable();
        // The first available entry has the language Local, and the downloaded font is now among
        // the entries.
        assertEquals("Local", available.get(0).getLanguage());
        assertTrue(available.contains(font));
    }
}
