/*
 * Exercises the config loader with a version file and a data file, each read by an in-memory text
 * handler. It checks the order and source of the two results delivered to the listener: the first
 * from the bundled text or the local cache, the second from the online check. Each load registers
 * a fresh source under the same id with the config manager singleton, keeps its local files in the
 * test's temporary folder, and polls until two results arrive. The version operator compares
 * versions as integers and reports every version as expired, so each load checks online;
 * LocalServer is started once for the class.
 */
package com.tormero.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConfigLoaderTest {

    /**
     * Base of every remote path; a handler's remote path is this plus its file name.
     */
    private static final String REMOTE = "https://res-a.cdn.example/services-test/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** A text file whose bundled copy is given in memory instead of the app's assets. */
    private static class TextHandler extends ConfigHandler<String> {
        /**
         * bundled is returned as the asset copy, local is the cache file path, and remote is the
         * file name used both as the config file name and under REMOTE.
         */
        private final String bundled;
        private final String local;
        private final String remote;

        TextHandler(String bundled, String local, String remote) {
            this.bundled = bundled;
            this.local = local;
            this.remote = remote;
        }

        @Override
        public String loadFromAssets() {
            return bundled;
        }

        @Override
        protected String loadFromStream(InputStream in) {
            // Reads the whole stream as UTF-8 in 256-byte chunks; a read failure yields null
            // instead of an exception.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected String getConfigFileName() {
            return remote;
        }

        @Override
        protected String getLocalPath() {
            return local;
        }

        @Override
        protected String getRemotePath() {
            return REMOTE + remote;
        }
    }

    private static class NumberOperator implements VersionOperator<String> {
        @Override
        public int compare(String first, String second) {
            // Trimmed integers are compared by their difference; for example "2" against " 1"
            // gives 1, and a non-number throws NumberFormatException.
            return Integer.parseInt(first.trim()) - Integer.parseInt(second.trim());
        }

        @Override
        public boolean isExpired(String version) {
            // Every version counts as expired, so each load goes on to the online check.
            return true;
        }

        @Override
        public void onVersionChecked(long time) {
        }
    }

    private List<ConfigResult<String>> load() throws InterruptedException {
        return load("version.txt");
    }

    private List<ConfigResult<String>> load(String versionFile) throws InterruptedException {
        final List<ConfigResult<String>> results = new ArrayList<>();
        String dir = folder.getRoot().getAbsolutePath();
        // The bundled version is 1, below the server's version 2 named in the third test, so a
        // first load takes the online data.
        ConfigManager.getInstance().register(new ConfigSource.ConfigSourceBuilder<String, String>()
                .withId("services-test")
                .withVersionHandler(new TextHandler("1", dir + "/version.txt", versionFile))
                .withConfigHandler(new TextHandler("bundled data", dir + "/data.txt", "data.txt"))
                .withVersionOperator(new NumberOperator())
                .withListener(results::add)
                .build());
        // Up to 500 polls of 20 ms plus a looper drain, about ten seconds, stopping as soon as two
        // results have arrived.
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        return results;
    }

    @Test
    public void assetsThenCacheThenOnlineWhereTheNewerVersionWins() throws Exception {
        List<ConfigResult<String>> first = load();
        // Across this class, from 0 comes with bundled data, 1 with cached data and 2 with the
        // online check; result 1 comes with new online data, and 0 comes with none.
        assertEquals(0, first.get(0).getFrom());
        assertEquals("bundled data", first.get(0).getData());
        assertEquals(2, first.get(1).getFrom());
        assertEquals(1, first.get(1).getResult());
        assertEquals("online data", first.get(1).getData());

        // The first load cached the version and data in the temporary folder, so this load starts
        // from the cache.
        List<ConfigResult<String>> second = load();
        assertEquals(1, second.get(0).getFrom());
        assertEquals("online data", second.get(0).getData());
        // the server has nothing newer than the cache
        assertEquals(0, second.get(1).getResult());
    }

    @Test
    public void withoutAnOnlineVersionTheBundledDataStays() throws Exception {
        // The server has no such version file, so the online check gives result 0 with no data,
        // and the bundled data stays.
        List<ConfigResult<String>> results = load("no-such-version.txt");
        assertEquals("bundled data", results.get(0).getData());
        assertEquals(0, results.get(1).getResult());
        assertEquals(2, results.get(1).getFrom());
        assertEquals(null, results.get(1).getData());
    }

    @Test
    public void aStoredVersionWhoseDataIsGoneStillDownloadsTheSameOnlineVersion() throws Exception {
        // version 2 is stored, as the server's, but its data file is missing
        Files.write(folder.newFile("version.txt").toPath(), "2".getBytes(StandardCharsets.UTF_8));
        // data.txt is missing, so the first result is still the bundled data; the online check
        // then fetches the data even though the stored version is equal.
        List<ConfigResult<String>> results = load();
        assertEquals("bundled data", results.get(0).getData());
        assertEquals(1, results.get(1).getResult());
        assertEquals("online data", results.get(1).getData());
    }
}
