/*
 * Exercises UpdateManager2 under Robolectric. A manual check shows a progress dialog and then a
 * "latest version" toast. The main-screen check is tested with its reminder bookkeeping, read back
 * from the manager's preferences file. A result callback is tested whose activity is destroyed
 * before the main looper runs. Each test first clears the singleton so that the manager is built
 * for that test's application.
 */
package com.tormero.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateManager2Test {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // the manager is a process-wide singleton holding the preferences of the first application
        Field instance = UpdateManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing a null receiver writes the static field, so the next getInstance call builds a
        // new manager bound to this test's application.
        instance.set(null, null);
        activity = Robolectric.setupActivity(Activity.class);
        // Mode 0 is MODE_PRIVATE. The tests read this file to see what the manager recorded.
        prefs = activity.getApplication().getSharedPreferences("ijoysoft_app_update", 0);
    }

    private void installedDaysAgo(long days) {
        // This edits the shadow package manager's stored PackageInfo in place. The manager then
        // sees version 1.0 and a last update time the given number of days back.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "1.0";
        info.lastUpdateTime = System.currentTimeMillis() - days * DAY;
    }

    @Test
    public void manualCheckShowsProgressThenNoUpdate() {
        UpdateManager2.getInstance().checkUpdate(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // By 2100 ms of simulated main-looper time the check has finished, so its dialog is no
        // longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenCheckRunsOnlyWhenRemindersAreShownAndTheInstallIsOld() {
        installedDaysAgo(130);
        UpdateManager2 manager = UpdateManager2.getInstance();
        // Reminders start hidden with empty preferences, so the first call must record nothing.
        assertTrue(manager.isUpdateReminderHidden());
        manager.checkUpdateInMainActivity(activity, null);
        assertFalse(prefs.contains("KEY_LAST_VERSION"));

        manager.setHideUpdateReminder(false);
        manager.checkUpdateInMainActivity(activity, null);
        // The bookkeeping asserted next only appears once the queued main-looper tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", prefs.getString("KEY_LAST_VERSION", null));
        // 130 days since install is two whole 60-day periods (130 / 60 = 2), and that period
        // number is stored.
        assertEquals(2, prefs.getInt("KEY_LAST_TWO_MONTH_MULTIPLE", 0));
        // no update is available, so no reminder was counted
        assertEquals(0, prefs.getInt("KEY_DIALOG_COUNT", 0));
    }

    @Test
    public void reminderBookkeepingFollowsItsRules() {
        UpdateManager2 manager = UpdateManager2.getInstance();
        manager.setHideUpdateReminder(false);

        // a recent install is not reminded about
        installedDaysAgo(30);
        manager.checkUpdateInMainActivity(activity, null);
        assertFalse(prefs.contains("KEY_LAST_VERSION"));

        // the launch after a shown reminder only counts itself
        installedDaysAgo(70);
        // At 70 days the install is old enough, so an open count of 0 is what stops the check; the
        // count rises to 1 and no version is recorded.
        prefs.edit().putInt("KEY_OPEN_COUNT", 0).commit();
        manager.checkUpdateInMainActivity(activity, null);
        assertEquals(1, prefs.getInt("KEY_OPEN_COUNT", -1));
        assertFalse(prefs.contains("KEY_LAST_VERSION"));

        // a new 60-day period clears the reminder count
        prefs.edit().putString("KEY_LAST_VERSION", "1.0").putInt("KEY_LAST_TWO_MONTH_MULTIPLE", 0)
                .putInt("KEY_DIALOG_COUNT", 2).commit();
        // The open count is now 1. At 70 days the period is 1 (70 / 60 = 1), which differs from
        // the stored 0, so the period is updated and the reminder count is removed rather than set
        // to zero.
        manager.checkUpdateInMainActivity(activity, null);
        assertEquals(1, prefs.getInt("KEY_LAST_TWO_MONTH_MULTIPLE", -1));
        assertFalse(prefs.contains("KEY_DIALOG_COUNT"));
    }

    @Test
    public void resultOfAClosedScreenIsNotDelivered() {
        // The screen is set up, paused and stopped before the check and destroyed before the
        // looper runs, so any result must arrive after it is gone.
        ActivityController<Activity> settings = Robolectric.buildActivity(Activity.class).setup().pause().stop();
        AtomicInteger results = new AtomicInteger();
        UpdateManager2.getInstance().checkUpdateForResult(settings.get(), flag -> results.incrementAndGet());
        settings.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.get());
    }
}
