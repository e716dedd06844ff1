/*
 * Robolectric test of the privacy policy screen, with the text source checked in order: network,
 * file cache, bundled asset. A local server is started once. openAndRead() opens the screen
 * through the public open() helper, captures the started intent, builds the activity from it and
 * idles the main looper until text appears. The test then overwrites the cache file to prove the
 * cache is read, and uses a missing URL to reach the bundled text.
 */
package com.tormero.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.tormero.beautycam.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/**
 * Conscrypt mode is off for this class, so the network stack runs without the Conscrypt provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyPolicyActivityTest {

    /**
     * The online copy this URL returns begins with the "(online copy)" marker checked below; its
     * hash code also names the cache file.
     */
    private static final String URL = "https://policy-host.example/privacy.txt";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s). Each round idles the main looper so that a
     * posted text update can run. It returns whatever text is there, which may be empty on
     * timeout.
     */
    private static String openAndRead(String url) throws InterruptedException {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Calls the public entry point rather than building the intent by hand, so the extras it
        // writes are the ones the activity reads.
        PrivacyPolicyActivity.open(caller, new PrivacyPolicyParams().setUrl(url));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.privacy_content);
        for (int i = 0; i < 500 && content.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return content.getText().toString();
    }

    @Test
    public void textComesFromNetworkThenCacheThenAsset() throws Exception {
        String online = openAndRead(URL);
        assertTrue(online, online.startsWith("Privacy Policy\n\n(online copy)"));

        Application app = RuntimeEnvironment.getApplication();
        // The cache path is external storage, then Android/data/<package>/cache/privacy/, with
        // URL.hashCode() as the file name.
        File cache = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/cache/privacy/" + URL.hashCode());
        assertTrue(cache.isFile());
        // New content is written over the cached copy, so a second open returning it shows that
        // the cache was read.
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write("cached policy".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("cached policy", openAndRead(URL));

        // The missing URL has no cache entry, and the expected text then comes from the bundled
        // policy.
        String bundled = openAndRead("https://policy-host.example/missing.txt");
        assertTrue(bundled, bundled.startsWith("Privacy Policy\n\nThis app takes"));
    }
}
