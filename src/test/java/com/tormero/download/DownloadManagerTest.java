/*
 * Exercises the download manager against a local server that is started once for the whole class.
 * A single-file request must land at the path its URL mapper gives and report its progress. It
 * must also resume from a partial ".tmp" file and end with state 1 for a missing file, or with
 * state 2 when an update feed lists a newer app version. A list request must land every file
 * before it ends, or end once with its first failure. Listener calls arrive through the
 * Robolectric main looper, so each test idles that looper while it polls a Recorder until the
 * Recorder's result leaves -1. The version checker keeps its answer in a static field, so that
 * field is reset after each test.
 */
package com.tormero.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormero.version.VersionChecker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadManagerTest {

    /**
     * The bytes fetched from this address are compared with the resource file that served() reads,
     * so the two must hold the same content.
     */
    private static final String URL = "https://res-a.cdn.example/services-test/blob.txt";
    /**
     * No resource answers this address; the tests expect end state 1 for it, or 2 when a version
     * feed is attached.
     */
    private static final String MISSING = "https://res-a.cdn.example/services-test/missing.txt";

    /**
     * Each test gets a fresh directory for its targets, and the directory is deleted afterwards,
     * so no earlier download can satisfy a later test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, because every download in the class needs it to answer the
        // addresses above.
        LocalServer.start();
    }

    @After
    public void forgetVersionCheck() throws Exception {
        // the checked app version is kept for the life of the process
        Field cached = VersionChecker.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        // The receiver is null because the field is static; writing 0 keeps one test's version
        // answer from leaking into the next test.
        cached.setInt(null, 0);
    }

    /**
     * A listener that keeps the last progress pair and the end state; the polling loops treat a
     * result of -1 as "not ended yet".
     */
    private static class Recorder implements DownloadListener {
        int result = -1;
        long downloaded;
        long total;

        @Override
        public void onDownloadStart(String key) {
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
            this.downloaded = downloaded;
            this.total = total;
        }

        @Override
        public void onDownloadEnd(String key, int state) {
            result = state;
        }
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about ten seconds in all, and idles the main
     * looper on each pass so that queued listener calls run. The final idle flushes calls posted
     * after the end state arrived. On a timeout the Recorder comes back with result -1, and the
     * caller's assertions then fail.
     */
    private Recorder download(SimpleDownloadRequest request, final File target) throws InterruptedException {
        Recorder recorder = new Recorder();
        // The mapper ignores its argument, so every URL of the request is written to the same
        // target.
        DownloadManager.addRequest(request.setUrlMapper(url -> target.getAbsolutePath()).setListener(recorder));
        for (int i = 0; i < 500 && recorder.result == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    private static byte[] served() throws Exception {
        // The resource is resolved against the "localserver.base" system property, or against the
        // working directory when that property is unset.
        return Files.readAllBytes(new File(System.getProperty("localserver.base", "."),
                "src/test/resources/localserver/res-a.cdn.example/services-test/blob.txt").toPath());
    }

    @Test
    public void fileLandsAtItsPathAndReportsProgress() throws Exception {
        // The "a" subdirectory does not exist beforehand, so a file landing there shows that the
        // manager creates missing parent directories.
        File target = new File(folder.getRoot(), "a/blob.txt");
        // Answers 0 while nothing is at the path; after the download the same call answers 3.
        assertEquals(0, DownloadManager.submitWithPath(URL, URL, url -> target.getAbsolutePath()));
        Recorder recorder = download(new SimpleDownloadRequest().setFallbackUrl(URL), target);
        assertEquals(0, recorder.result);
        assertArrayEquals(served(), Files.readAllBytes(target.toPath()));
        // Data is written to target + ".tmp", the same name the resume test seeds, and that
        // partial file must be gone after success.
        assertFalse(new File(target.getPath() + ".tmp").exists());
        // The last progress report must give the full length both as the bytes downloaded and as
        // the total.
        assertEquals(served().length, recorder.downloaded);
        assertEquals(served().length, recorder.total);
        assertEquals(3, DownloadManager.submitWithPath(URL, URL, url -> target.getAbsolutePath()));
    }

    @Test
    public void resumesAfterACutFromThePartialTmpFile() throws Exception {
        File target = new File(folder.getRoot(), "blob.txt");
        byte[] all = served();
        try (FileOutputStream out = new FileOutputStream(target.getPath() + ".tmp")) {
            // Arrays.copyOf would pad with zero bytes if the resource were shorter, so this relies
            // on the served file being longer than 40000 bytes.
            out.write(Arrays.copyOf(all, 40000));
        }
        Recorder recorder = download(new SimpleDownloadRequest().setFallbackUrl(URL).setKey("resume"), target);
        assertEquals(0, recorder.result);
        assertArrayEquals(all, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileFailsAndANewerAppVersionIsReported() throws Exception {
        File target = new File(folder.getRoot(), "missing.txt");
        Recorder plain = download(new SimpleDownloadRequest().setFallbackUrl(MISSING).setKey("missing"), target);
        // A missing file ends with state 1 and leaves nothing at the target path.
        assertEquals(1, plain.result);
        assertFalse(target.exists());

        // the update feed lists app version 1, newer than the version 0 this request was made for
        Recorder versioned = download(new SimpleDownloadRequest().setFallbackUrl(MISSING).setKey("versioned")
                .setPriorityAndUrl(0, "https://updates.example/app/app_update.xml"), target);
        // The same missing file with a version feed attached ends with state 2 instead of 1, and
        // the checker then records that it ran.
        assertEquals(2, versioned.result);
        assertTrue(VersionChecker.isChecked());
    }

    @Test
    public void listRequestLandsEveryFileBeforeItEnds() throws Exception {
        final File dir = folder.newFolder("list");
        // Names each file after the last segment of its URL, so ".../services-test/data.txt" lands
        // at dir/data.txt.
        UrlMapper mapper = url -> new File(dir, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
        List<String> urls = Arrays.asList(URL, "https://res-a.cdn.example/services-test/data.txt");
        // Answers 0 while the files are absent and 3 once both are in place, as the last assertion
        // of this test checks.
        assertEquals(0, DownloadManager.submitWithUrls("list", urls, mapper));

        Recorder recorder = new Recorder();
        // There is no final idle after this loop, so a result of 0 must already mean that both
        // files are complete on disk.
        DownloadManager.addRequest(new ListDownloadRequest().setKey("list").setUrls(urls).setUrlMapper(mapper).setListener(recorder));
        for (int i = 0; i < 500 && recorder.result == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, recorder.result);
        assertEquals("online data", new String(Files.readAllBytes(new File(dir, "data.txt").toPath())));
        assertArrayEquals(served(), Files.readAllBytes(new File(dir, "blob.txt").toPath()));
        assertEquals(3, DownloadManager.submitWithUrls("list", urls, mapper));
    }

    @Test
    public void listRequestEndsOnceWithItsFirstFailure() throws Exception {
        // The group ends at the missing file; its other download then reports to no listener, so
        // the failure is not overwritten.
        final File dir = folder.newFolder("failed");
        UrlMapper mapper = url -> new File(dir, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
        // A single thread runs the two downloads one after the other, with the missing file first.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Recorder recorder = new Recorder();
        DownloadManager.addRequest(new ListDownloadRequest().setKey("failed").setUrls(Arrays.asList(MISSING, URL))
                .setUrlMapper(mapper).setExecutor(executor).setListener(recorder));
        executor.shutdown();
        // Returns true only if both downloads finished within ten seconds, so the one idle that
        // follows delivers every end call that was posted.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.result);
    }
}
