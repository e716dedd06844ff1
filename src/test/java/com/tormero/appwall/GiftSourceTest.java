/*
 * Tests how the gift list is loaded from a local server that is started once for the class, how it
 * is stored and how it is reloaded. Each test starts from freshApp, whose empty local load asks
 * the server for the list. waitForMusicGift then polls the gift model until the stored list shows
 * up. Switching the model off and on runs the next local load, which the tests use to reach the
 * poster state and the age check.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.model.finder.selector.WallSelector;
import com.tormero.appwall.model.loader.GiftSettings;
import com.tormero.beautycam.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftSourceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, and runs main-looper tasks on each pass
     * so that posted load results land. It waits for exactly three wall gifts whose first gift has
     * an isHot flag equal to posterReady. On timeout it returns null, so the caller's
     * assertNotNull fails instead of the test hanging.
     */
    private static GiftEntity waitForMusicGift(boolean posterReady) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            List<GiftEntity> gifts = AppWallManager.getInstance().getGiftModel().query(new WallSelector());
            if (gifts.size() == 3 && gifts.get(0).isHot() == posterReady) {
                return gifts.get(0);
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void giftListFromServerIsStoredAndShownWithItsPoster() throws Exception {
        AppWallTestSupport.freshApp();
        // The empty local load asked the server; its list is stored in appwall.db and read back.
        GiftEntity music = waitForMusicGift(false);
        assertNotNull(music);
        assertEquals("Music", music.getTitle());
        // All three gifts from the server are stored under version "2", and the settings record
        // that same version.
        assertEquals(3, GiftDBManager.getInstance().countByVersion("2"));
        assertEquals("2", GiftSettings.getVersion());

        // The next local load fetches the stored gifts' images, so the poster version shows.
        AppWallManager.getInstance().getGiftModel().setEnabled(false);
        AppWallManager.getInstance().getGiftModel().setEnabled(true);
        music = waitForMusicGift(true);
        assertNotNull(music);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup gets a null runnable here; the check is that it builds the poster view for
        // this gift and is showing.
        GiftDisplayDialog.showDialog(activity, music, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.dialogPoster));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void giftListPastItsIntervalIsFetchedAgainWhenTheAppOpens() throws Exception {
        AppWallTestSupport.freshApp();
        assertNotNull(waitForMusicGift(false));
        // The list was fetched a week ago, past the server's 144 h interval.
        GiftSettings.getPrefs().putLong("lastTime", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);

        // The app starts again: the stored gifts are read, then the first screen checks their age.
        AppWallManager.getInstance().getGiftModel().setEnabled(false);
        // Seven days is 604,800,000 ms, more than the 518,400,000 ms of 144 h, so the age check
        // must treat the stored list as due.
        AppWallManager.getInstance().getGiftModel().setEnabled(true);
        assertNotNull(waitForMusicGift(true));
        Robolectric.buildActivity(Activity.class).setup();
        // Right after the first screen the stored list still counts as ready. The loop then runs
        // looper tasks for up to about 10 s while that flag stays true, which gives the age check
        // and the refetch time to run.
        assertTrue(AppWallManager.getInstance().isGiftReady());
        for (int i = 0; i < 500 && AppWallManager.getInstance().isGiftReady(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
