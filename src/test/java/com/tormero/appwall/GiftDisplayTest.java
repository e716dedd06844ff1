/*
 * Robolectric tests for the gift page activity, its poster view and the gift popup dialog. setUp
 * stores one gift through the test support and builds a plain host activity. The page tests call
 * the static opener on that host and take the intent it started from the host's shadow, because
 * Robolectric records started activities instead of launching them. They then build the page from
 * that intent. Listener counters and the finishing state check what the page reports and when it
 * reports it.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.tormero.adv.agent.AdStateListener;
import com.tormero.appwall.display.GiftDisplayActivity;
import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.appwall.view.GiftPosterView;
import com.tormero.beautycam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GiftDisplayTest {
    private Application app;
    private Activity activity;
    private GiftEntity gift;

    @Before
    public void setUp() throws Exception {
        // The application is kept because the tap test reads the store intent from the
        // application's shadow, not from the page.
        app = AppWallTestSupport.freshApp();
        gift = AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music")).get(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void giftPageShowsGiftAndReportsCloseOnce() {
        // The anonymous listener needs final holders it can change, so atomic counters record the
        // callbacks and the test checks exact counts; a count of 2 would mean a callback fired
        // twice.
        final AtomicInteger opened = new AtomicInteger();
        final AtomicInteger closed = new AtomicInteger();
        GiftDisplayActivity.openGiftDisplay(activity, gift, new AdStateListener() {
            @Override
            public void onLoadResult(boolean success) {
            }

            @Override
            public void onOpened() {
                opened.incrementAndGet();
            }

            @Override
            public void onUsed() {
            }

            @Override
            public void onClosed() {
                closed.incrementAndGet();
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The controller is kept, not only the activity, because onClosed is expected only after
        // the page has passed through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<GiftDisplayActivity> controller = Robolectric.buildActivity(GiftDisplayActivity.class, intent).setup();
        GiftDisplayActivity page = controller.get();
        // onOpened must already have fired once by the time setup has resumed the page.
        assertEquals(1, opened.get());
        assertEquals("Music", ((TextView) page.findViewById(R.id.giftTitle)).getText().toString());

        page.findViewById(R.id.closeButton).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        // The close count is checked only after the full teardown, so a report from both the click
        // and destroy would show as 2.
        assertEquals(1, closed.get());
    }

    @Test
    public void giftPageTapOpensStore() {
        // A null listener must be accepted; this test checks only the tap.
        GiftDisplayActivity.openGiftDisplay(activity, gift, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GiftDisplayActivity page = Robolectric.buildActivity(GiftDisplayActivity.class, intent).setup().get();
        page.findViewById(R.id.giftAction).performClick();
        assertTrue(page.isFinishing());
        // The intent is taken from the application shadow, and its data string must equal the
        // gift's getIconUrl value.
        assertEquals(gift.getIconUrl(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void posterRedrawsWhenItsBitmapIsReplacedOrCleared() {
        GiftPosterView poster = new GiftPosterView(activity, null);
        // Layout and one draw give the view a size and a drawn state; clearing the flag afterwards
        // means only the following setImageBitmap can set it.
        poster.layout(0, 0, 200, 100);
        poster.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(poster).clearWasInvalidated();
        poster.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertTrue(shadowOf(poster).wasInvalidated());

        shadowOf(poster).clearWasInvalidated();
        // Passing null must also count as a change that invalidates the view.
        poster.setImageBitmap(null);
        assertTrue(shadowOf(poster).wasInvalidated());
    }

    @Test
    public void giftPopupRunsRunnableOnceWhenClosed() {
        final AtomicInteger runs = new AtomicInteger();
        // The method reference serves as the Runnable; its int result is discarded.
        GiftDisplayDialog.showDialog(activity, gift, runs::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(GiftDisplayDialog.isShown());
        assertEquals("Music", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());

        dialog.findViewById(R.id.dialogClose).performClick();
        // The shown flag and the run count are checked only after the main looper runs its queued
        // tasks, because the dismiss may post them.
        ShadowLooper.idleMainLooper();
        assertFalse(GiftDisplayDialog.isShown());
        assertEquals(1, runs.get());
    }
}
