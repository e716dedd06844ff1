/*
 * Downloads the first sticker group of the shipped resource list from the local server into the
 * folder it is listed from. Leftover files are cleared first. The group is then downloaded as one
 * batch, with the main looper idled while the test waits for the end callback. Afterwards every
 * path that buildDownloadPaths gives for the group must hold a non-empty file. startBatchDownload
 * is called before and after: it must return 0 on the emptied folder and 3 once the files are
 * there.
 */
package com.tormero.photoeditor.model.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.lb.library.ActivityTracker;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before the test so the cdn URLs below reach the local server.
        LocalServer.start();
    }

    @Test
    public void stickerGroupDownloadsIntoTheFolderItIsListedFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        // The shop's resource list, as shipped in the assets.
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/config/resource_art.json")), StandardCharsets.UTF_8);
        ResourceBean.GroupBean group = new Gson().fromJson(json, ResourceBean.class).getStickers().get(0);

        String saveFolderPath = DownloadHelper.downloadDir + "/Sticker/" + group.getGroup_name();
        // downloadDir is fixed when the class loads, so an earlier test in this JVM may have left the group there.
        File[] earlier = new File(saveFolderPath).listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        List<String> urls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            urls.add(DownloadUrls.cdnEditHost + item.getUrl());
        }
        // Must return 0 here, on the folder just emptied, as a baseline for the call at the end.
        assertEquals(0, DownloadHelper.startBatchDownload(group.getGroup_name(), saveFolderPath, urls));
        // Stays -1 until onDownloadEnd runs, which ends the wait loop.
        final int[] result = {-1};
        DownloadHelper.downloadUpdateBatch(group.getGroup_name(), urls, saveFolderPath, new DownloadListener() {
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
        // Waits at most 250 × 20 ms = 5 s. The main looper is idled each round so that callbacks
        // posted to it can run.
        for (int i = 0; i < 250 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(0, result[0]);
        // Called with 1 as its last argument, it gives the three paths the group is listed from,
        // and each must hold a non-empty file.
        List<String> listed = FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 1);
        assertEquals(3, listed.size());
        for (String path : listed) {
            assertTrue(path, new File(path).length() > 0);
        }
        // The same call as before now returns 3, matching the three files the download wrote.
        assertEquals(3, DownloadHelper.startBatchDownload(group.getGroup_name(), saveFolderPath, urls));
    }
}
