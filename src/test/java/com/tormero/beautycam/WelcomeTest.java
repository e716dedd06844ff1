/*
 * Drives the welcome screen under Robolectric through its first-start paths. Agreeing to the
 * privacy policy and granting the permissions leads home, a stored camera preference leads to the
 * camera, a target-class extra leads to that class, and back during the wait leads nowhere. Each
 * path ends in nextAfterWaiting, which advances the main looper's clock to find when the next
 * activity starts. The default locale and the "enter_camera" preference outlive a test, so
 * tearDown puts both back.
 */
package com.tormero.beautycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.MainActivity;
import com.tormero.camera.activity.WelcomeActivity;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.gallery.activity.PhotoPreviewIntentActivity;
import com.tormero.privacy.PrivacyPolicyHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Locale;

/** The first start: consent, storage permission, then home or camera after the interstitial gate. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        FuDataPreferences.getInstance().putBoolean("enter_camera", false);
    }

    /**
     * Checks the splash delay from both sides: nothing is started after 1400 ms of looper time,
     * but by 1600 ms an activity is. peek leaves the intent queued, while get takes it.
     */
    private static Intent nextAfterWaiting(WelcomeActivity welcome) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void newUserAgreesGrantsAndReachesHome() {
        // consent is asked in the EU
        Locale.setDefault(new Locale("en", "IE"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.privacy_start).performClick();
        // Tapping start before the box is checked asks for no permission.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        welcome.findViewById(R.id.privacy_check).performClick();
        welcome.findViewById(R.id.privacy_start).performClick();
        assertTrue(PrivacyPolicyHelper.isAgreed(welcome));

        // The agreement alone triggers the request, with exactly the permissions
        // WelcomeActivity.getPermission lists.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(WelcomeActivity.getPermission(), request.requestedPermissions);
        // the system's permission screen
        shadowOf(welcome).getNextStartedActivity();
        // Granting at the application first means a permission check made in the callback sees
        // them as held. The answer is then passed by calling the callback with one
        // PERMISSION_GRANTED per permission.
        shadowOf(welcome.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = nextAfterWaiting(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_FIRST_ENTER_KEY", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void enterCameraPreferenceOpensTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivity.getPermission());
        // This is set before the activity is built, so the value is already stored when the
        // welcome screen starts.
        FuDataPreferences.getInstance().putBoolean("enter_camera", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent next = nextAfterWaiting(welcome);
        assertEquals(ActivityFuCamera.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_FIRST_ENTER_KEY", false));
    }

    @Test
    public void targetClassNameOpensThatClass() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivity.getPermission());
        // The extra names the class to open in place of the home screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("KEY_TARGET_CLASS_NAME", PhotoPreviewIntentActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();

        Intent next = nextAfterWaiting(welcome);
        assertEquals(PhotoPreviewIntentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivity.getPermission());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // Back is pressed 500 ms in, before the 1.4 to 1.6 s start. Idling 2 s after the destroy
        // passes that time, so an empty queue shows the pending start was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        welcome.onBackPressed();
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
