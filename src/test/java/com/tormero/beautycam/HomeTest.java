/*
 * Tests the home screen's buttons, back key, language switch and update check. setUp grants the
 * camera and storage permissions and opens the home activity through open, which records each
 * controller so that tearDown can take every opened screen through pause, stop and destroy. click
 * clears both click throttles, taps a view and returns the next intent the home screen started. If
 * the ad gate showed a gift page, click closes it first. The tests then read component names and
 * extras from those intents, or open the target screens.
 */
package com.tormero.beautycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cody.supads.activity.AboutActivity;
import com.lb.library.ClickThrottle;
import com.tormero.appwall.display.GiftDisplayActivity;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.MainActivity;
import com.tormero.camera.activity.VideoSelectActivity;
import com.tormero.camera.activity.WelcomeActivity;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.update.UpdateManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The home screen: each button opens its screen; back, language change, update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;
    private MainActivity home;
    /**
     * Controllers of every screen this test opened, in the order they were opened; tearDown walks
     * this list.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens a screen; each is closed after the test, so none stays on the bus. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        // The shadow of this application controls the permissions for every screen the test opens.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Whatever WelcomeActivity.getPermission lists is granted too.
        shadowOf(app).grantPermissions(WelcomeActivity.getPermission());
        home = open(MainActivity.class, null);
        // Runs the main-looper tasks queued while the home screen was set up, before any test
        // taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int id) throws ReflectiveOperationException {
        // a tap after the home screen's 600 ms and the camera's 680 ms click throttles
        Field lastClick = MainActivity.class.getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        // With a last click time of 0, the next tap lies far past the home screen's throttle
        // window.
        lastClick.setLong(home, 0L);
        // the camera's throttle is static: it still holds a click of an earlier test, whose clock ran further
        Field cameraClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        cameraClick.setAccessible(true);
        // The field is static, so it is written with a null receiver.
        cameraClick.setLong(null, 0L);
        // Advancing the looper clock by 1 s, more than both 600 ms and 680 ms, also clears any
        // throttle measured against that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Only a started activity whose component names GiftDisplayActivity is treated as the gift
        // page. An intent without a component, such as a permission request, is returned as it is.
        if (intent != null && intent.getComponent() != null && GiftDisplayActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // no ad: the ad gate shows a gift of the app wall where it has one; the user closes it
            open(GiftDisplayActivity.class, intent).finish();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(home).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void cameraButtonsOpenTheCameraInTheirMode() throws Exception {
        // Each pair is a view id and the KEY_START_FOR value the camera intent must carry; reading
        // it with a default of -1 makes a missing extra fail.
        int[][] modes = {{R.id.camera_beauty, 10}, {R.id.camera_filter, 11}, {R.id.camera_stickers, 3},
                {R.id.camera_ar_mesh, 4}, {R.id.camera_background, 6}, {R.id.camera_gesture, 7},
                {R.id.main_floating_action_bar, 0}};
        for (int[] mode : modes) {
            Intent intent = click(mode[0]);
            assertEquals(ActivityFuCamera.class.getName(), intent.getComponent().getClassName());
            assertEquals(mode[1], intent.getIntExtra(ActivityFuCamera.KEY_START_FOR, -1));
        }
    }

    @Test
    public void featureButtonsOpenTheirScreens() throws Exception {
        Object[][] screens = {{R.id.main_item_gallery, com.tormero.gallery.activity.MainActivity.class},
                {R.id.main_item_templates, TemplateListActivity.class},
                {R.id.main_item_video_cut, VideoSelectActivity.class}, {R.id.main_setting, AboutActivity.class}};
        for (Object[] screen : screens) {
            Intent intent = click((Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            // Each target is also built from its intent, which checks that it sets up without
            // throwing.
            Activity opened = open(((Class<?>) screen[1]).asSubclass(Activity.class), intent);
            assertNotNull(opened.getWindow().getDecorView());
        }
        // the photo pickers, with the operation each editor takes
        int[][] pickers = {{R.id.main_item_beautify, 10}, {R.id.main_item_edit, 0}, {R.id.main_item_collage, 1},
                {R.id.main_item_freestyle, 2}, {R.id.main_item_multi_fit, 4}, {R.id.main_item_pic_sew, 3}};
        Intent intent = null;
        for (int[] picker : pickers) {
            intent = click(picker[0]);
            assertEquals(PhotoSelectActivity.class.getName(), intent.getComponent().getClassName());
            PhotoSelectParams params = intent.getParcelableExtra(PhotoSelectParams.TAG);
            // Each picker intent carries PhotoSelectParams, and its max count must equal the
            // number paired with the button.
            assertEquals(picker[1], params.getMaxCount());
        }
        // Only the last picker's intent is opened as a screen.
        open(PhotoSelectActivity.class, intent);
    }

    @Test
    public void withoutStorageTheGalleryAsksAndBackExits() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // only the system's permission screen opens
        assertNull(click(R.id.main_item_gallery).getComponent());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // Back on the home screen finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void languageChangeRebuildsHomeInTheChosenLanguage() {
        // a German device: the system tells the app its language
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMANY);
        // Passing the changed configuration to the application is how the device language reaches
        // the app in this test.
        app.onConfigurationChanged(german);
        try {
            home = open(MainActivity.class, null);
            // The German text of the string is checked first, so the later English check proves
            // that a switch happened.
            assertEquals("Beenden", home.getString(R.string.float_handle_common_btn_cancel));
            View before = home.findViewById(R.id.main_item_gallery);
            // English was chosen in the settings
            FuDataPreferences.getInstance().putBoolean("use_english_key", true);
            // This result copies what the settings screen returns after a language change.
            shadowOf(home).callOnActivityResult(MainActivity.REQUEST_SETTING, Activity.RESULT_OK,
                    new Intent().putExtra("is_language_changed", true));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("en", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // A different gallery view instance shows that the screen's views were rebuilt, not
            // only relabelled.
            assertNotSame(before, home.findViewById(R.id.main_item_gallery));
            assertEquals("Stop", home.getString(R.string.float_handle_common_btn_cancel));
        } finally {
            // The finally block restores the preference and an English locale, so later tests
            // start in English even if an assertion failed.
            FuDataPreferences.getInstance().putBoolean("use_english_key", false);
            Configuration english = new Configuration(german);
            english.setLocale(Locale.US);
            app.onConfigurationChanged(english);
        }
    }

    @Test
    public void updateCheckOnHomeRunsToNoUpdate() throws Exception {
        // the manager keeps the preferences of the test that made it
        Field instance = UpdateManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton makes getInstance build a new manager for this test.
        instance.set(null, null);
        UpdateManager2.getInstance().setHideUpdateReminder(false);
        // installed 90 days ago: time for a reminder if there is an update
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() - 90L * 24 * 3600 * 1000;
        // A new home screen runs the update check with this install time.
        home = open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("ijoysoft_app_update", 0);
        // the check ran for this version and found no update: no reminder counted, no dialog
        assertEquals("1.0", prefs.getString("KEY_LAST_VERSION", null));
        assertEquals(0, prefs.getInt("KEY_DIALOG_COUNT", 0));
        // A null latest dialog means that no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
