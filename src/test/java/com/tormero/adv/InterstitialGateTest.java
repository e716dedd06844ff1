/*
 * Exercises AdManager.showInterstitialAd with three shower kinds in a test app where no real ad
 * loads: TimeoutShower for the welcome slot, LimitShower for feature slots and ExitShower for the
 * exit slot. Each test checks how often the shared callback ran, whether an activity was started,
 * and the counters the gate keeps in AdPreferences and LimitShower. A gift page stands in for a
 * missing feature ad only after a later app start with gifts stored. With requests disabled,
 * neither the gift page nor the exit sheet appears.
 */
package com.tormero.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.tormero.adv.display.ExitShower;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.display.TimeoutShower;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.AppWallTestSupport;
import com.tormero.appwall.display.GiftDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialGateTest {
    private Activity activity;
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * One callback object is shared by every show in a test, so calls counts the total runs across
     * them.
     */
    private final Runnable callback = calls::incrementAndGet;

    @Before
    public void setUp() {
        // freshApp resets LimitShower's interval count, so each test starts counting from zero.
        AppWallTestSupport.freshApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void welcomeGateRunsCallbackAtOnceAndStartsSession() {
        // The open count is read first, so the test checks for a rise of one rather than for a
        // fixed number.
        int openCount = AdPreferences.getAppOpenCount();
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_MAIN", new TimeoutShower(activity).setCallback(callback));
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
        assertEquals(openCount + 1, AdPreferences.getAppOpenCount());
    }

    @Test
    public void featureGateRunsCallbackOnceAndCountsTheCall() {
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", new LimitShower(activity, "main", "main").withCloseCallback(callback));
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", new LimitShower(activity, "main", "main").withCloseCallback(callback));
        ShadowLooper.idleMainLooper();
        // Both feature calls ran the callback, and each raised the interval count, from 0 to 2.
        assertEquals(2, calls.get());
        assertEquals(2, LimitShower.getIntervalCount());
        // In the first session no gift page is started in place of the missing ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void featureGateShowsGiftPageInsteadOfMissingAdThenContinuesOnClose() throws Exception {
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"));
        // Feature interstitials are off in the first session; this is a later app start.
        com.tormero.adv.request.AdConfig.initialize(activity);
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", new LimitShower(activity, "main", "main").withCloseCallback(callback));
        assertEquals(1, calls.get());
        // The second call reaches the first-show limit: the gift page stands in for the ad.
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", new LimitShower(activity, "main", "main").withCloseCallback(callback));
        // The gift page's intent is expected here, and the callback stays held at one run until
        // that page ends.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, calls.get());
        // The page is built from the started intent. Finishing it releases the held callback,
        // bringing calls to 2, and resets the interval count to 0.
        GiftDisplayActivity page = Robolectric.buildActivity(GiftDisplayActivity.class, intent).setup().get();
        page.finish();
        assertEquals(2, calls.get());
        assertEquals(0, LimitShower.getIntervalCount());
    }

    @Test
    public void hiddenAdsShowNeitherGiftPageNorExitSheet() throws Exception {
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"));
        com.tormero.adv.request.AdConfig.initialize(activity);
        AdManager.getInstance().setRequestDisabled(true);
        // An interval count of 5 makes the feature gate due, so only the disabled requests keep
        // the gift page away.
        LimitShower.setIntervalCount(5);
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", new LimitShower(activity, "main", "main").withCloseCallback(callback));
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_EXIT", new ExitShower(activity).setCallback(callback));
        ShadowLooper.idleMainLooper();
        // Both callbacks still run, so callers go on even though nothing is shown.
        assertEquals(2, calls.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitGateWithoutAdOrGiftRunsCallback() {
        // With the gift model disabled there is no gift to fall back on, so the exit gate can only
        // run the callback.
        AppWallManager.getInstance().getGiftModel().setEnabled(false);
        AdManager.getInstance().showInterstitialAd("ADMOB_INTERSTITIAL_EXIT", new ExitShower(activity).setCallback(callback));
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
    }
}
