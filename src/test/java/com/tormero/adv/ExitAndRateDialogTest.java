/*
 * Drives the exit sheet, the exit confirmation dialog and the rating dialog on a plain activity
 * with one stored gift. Views are clicked by id, and the tests check whether each dialog closed
 * and how often the caller was told to go on. An AtomicInteger counts the runs of the exit
 * callbacks. The rating callback's two booleans, rate success and exit directly, are collected in
 * order into a list.
 */
package com.tormero.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.adv.dialog.ExitAppDialog;
import com.tormero.adv.dialog.ExitDialog;
import com.tormero.adv.dialog.RateDialog;
import com.tormero.adv.display.ShowConfig;
import com.tormero.appwall.AppWallTestSupport;
import com.tormero.beautycam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ExitAndRateDialogTest {
    private Application app;
    private Activity activity;
    /**
     * JUnit creates a new instance for each test method, so the count starts at zero in every
     * test.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = AppWallTestSupport.freshApp();
        // Stores one gift whose title is the package name. The dialogs are expected to show
        // "Music" as its name.
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs 100 ms of looper time so that dismissals and callbacks posted by a click take place
        // before the checks.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void exitSheetShowsGiftAndConfirmReachesCallback() {
        ExitDialog.showExitDialog(activity, "ADMOB_NATIVE_EXIT", false, true, calls::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Music", ((TextView) dialog.findViewById(R.id.gift_title)).getText().toString());

        dialog.findViewById(R.id.exitConfirm).performClick();
        // Confirming is expected to close the sheet and run the callback exactly once, after the
        // looper has run.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.get());
    }

    @Test
    public void exitSheetCancelClosesWithoutCallback() {
        ExitDialog.showExitDialog(activity, "ADMOB_NATIVE_EXIT", false, true, calls::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling must close the sheet without running the callback.
        dialog.findViewById(R.id.exitCancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, calls.get());
    }

    @Test
    public void exitConfirmDialogRunsCallbackOnConfirmOnly() {
        // The first show can be cancelled, and its cancel button must not run the callback.
        ExitAppDialog.show(activity, new ShowConfig().setCanCancel(true).setCallback(calls::incrementAndGet));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Music", ((TextView) dialog.findViewById(R.id.giftName)).getText().toString());
        dialog.findViewById(R.id.exitAppCancel).performClick();
        assertEquals(0, calls.get());

        ExitAppDialog.show(activity, new ShowConfig().setCallback(calls::incrementAndGet));
        dialog = ShadowDialog.getLatestDialog();
        // The second show uses the default config. Confirm is checked without idling, so dismissal
        // and the callback are expected to happen synchronously.
        dialog.findViewById(R.id.exitAppConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.get());
    }

    @Test
    public void highRatingCompletesAndStoresFlag() {
        final List<Boolean> results = new ArrayList<>();
        RateDialog.showRateDialog(activity, (rateSuccess, exitDirectly) -> {
            results.add(rateSuccess);
            results.add(exitDirectly);
        }, false, false, true, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup stars = dialog.findViewById(R.id.starGroup);
        // The fifth child of the star group is clicked. It is expected to count as a high rating:
        // the callback gets (true, false) and the high-rated flag is written.
        stars.getChildAt(4).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true, false), results);
        // Mode 0 is Context.MODE_PRIVATE. The default of false makes the check fail if the flag
        // was never written.
        assertTrue(app.getSharedPreferences("preference_advertisement", 0).getBoolean("preference_key_adv_high_rated", false));
    }

    @Test
    public void rateLaterWithoutStarExitsUnrated() {
        final List<Boolean> results = new ArrayList<>();
        RateDialog.showRateDialog(activity, (rateSuccess, exitDirectly) -> {
            results.add(rateSuccess);
            results.add(exitDirectly);
        }, false, false, true, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate button is disabled until a star is chosen. "Later" then ends the dialog with
        // rateSuccess false and exitDirectly true.
        assertFalse(dialog.findViewById(R.id.rateButton).isEnabled());
        dialog.findViewById(R.id.laterButton).performClick();
        idle();
        assertEquals(List.of(false, true), results);
    }
}
