/*
 * Walks the gift popup gate through successive showGiftDialog calls with one stored gift. On the
 * first app start, and on a later start before the interval count is reached, nothing shows and
 * the caller's Runnable runs at once. Once the interval is reached, the popup shows, the counter
 * goes back to zero and the Runnable waits until the popup closes. Reaching the interval again in
 * the same session shows no new popup and runs the Runnable at once.
 */
package com.tormero.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import com.tormero.adv.display.LimitShower;
import com.tormero.appwall.AppWallTestSupport;
import com.tormero.beautycam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GiftDialogGateTest {

    @Test
    public void giftPopupWaitsForLaterSessionAndIntervalAndShowsOncePerSession() throws Exception {
        AppWallTestSupport.freshApp();
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();

        // First app start: no popup, the caller goes on at once.
        AdManager.getInstance().showGiftDialog(activity, runs::incrementAndGet);
        // A count of 1 proves the Runnable ran synchronously inside the call.
        assertEquals(1, runs.get());
        assertNull(ShadowDialog.getLatestDialog());

        // A later start, before any feature gate has counted: still no popup.
        com.tormero.adv.request.AdConfig.initialize(activity);
        AdManager.getInstance().showGiftDialog(activity, runs::incrementAndGet);
        assertEquals(2, runs.get());
        assertNull(ShadowDialog.getLatestDialog());

        // Once the interval is reached the popup shows and the counter starts again.
        LimitShower.setIntervalCount(1);
        AdManager.getInstance().showGiftDialog(activity, runs::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The popup holds back the Runnable, so the count stays at 2 until the close button is
        // pressed.
        assertEquals(2, runs.get());
        assertEquals(0, LimitShower.getIntervalCount());
        dialog.findViewById(R.id.dialogClose).performClick();
        // The continuation after close is posted, so the looper has to run before the count
        // reaches 3.
        ShadowLooper.idleMainLooper();
        assertEquals(3, runs.get());

        // One popup per session.
        LimitShower.setIntervalCount(1);
        AdManager.getInstance().showGiftDialog(activity, runs::incrementAndGet);
        assertEquals(4, runs.get());
        // assertSame proves that no second dialog was created in this session, although the
        // interval was reached again.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
