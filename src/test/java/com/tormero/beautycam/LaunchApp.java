package com.tormero.beautycam;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tormero.appwall.display.GiftDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import localserver.LocalServer;

/**
 * Starts the app as a launcher would (not part of the normal test run):
 *   mvn -B -ntp test -Dtest=LaunchApp                      the manifest's launcher activity
 *   mvn -B -ntp test -Dtest=LaunchApp -Dactivity=CLASS     then a named activity, opened from the home screen
 *   mvn -B -ntp test -Dtest=LaunchApp -Dclick=ID           then a tap on a home screen button (e.g. main_item_collage)
 *   -Dlocale=en-IE                                         a user's locale (in the EU the privacy policy is asked)
 * Like a new user it agrees to the privacy policy where it is shown and grants the permissions a
 * screen asks for, follows the activities each screen starts and writes a screenshot of each to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        LocalServer.start();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // the device's back and front cameras
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        String locale = System.getProperty("locale", "");
        if (!locale.isEmpty()) {
            Locale.setDefault(Locale.forLanguageTag(locale));
        }
        Application app = RuntimeEnvironment.getApplication();
        // after the start, the named screen is opened from the home screen, or the home button is tapped
        String name = System.getProperty("activity", "");
        String button = System.getProperty("click", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            settle();
            String shot = screen + "-" + cls.getName().replace("com.tormero.", "");
            View agree = activity.findViewById(R.id.privacy_start);
            if (agree != null && agree.isShown()) {
                write(activity, new File(dir, shot + "-consent.png"));
                activity.findViewById(R.id.privacy_check).performClick();
                agree.performClick();
                settle();
            }
            grantRequestedPermissions(app, activity);
            write(activity, new File(dir, shot + ".png"));
            if (activity instanceof GiftDisplayActivity) {
                // no ad: the ad gate showed a gift of the app wall; the user closes it
                activity.finish();
            }
            // screens that move on after a pause (the welcome screen waits 1.5 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            intent = nextInApp(app);
            if (intent == null && !name.isEmpty()) {
                intent = new Intent().setClassName(app, name);
                name = "";
            } else if (intent == null && !button.isEmpty()) {
                View target = activity.findViewById(activity.getResources().getIdentifier(button, "id", app.getPackageName()));
                // once the permissions it asks for are granted, the user taps again
                for (int tap = 0; tap < 2 && intent == null; tap++) {
                    Thread.sleep(700);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    target.performClick();
                    settle();
                    grantRequestedPermissions(app, activity);
                    intent = nextInApp(app);
                }
                button = "";
            }
        }
    }

    /** The next activity of this app that was started (the system's permission screen is skipped). */
    private static Intent nextInApp(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))) {
            System.out.println("Not followed (outside the app): " + intent);
        }
        return intent;
    }

    /** Answers "allow" to every permission request the activity made, as a user would. */
    static void grantRequestedPermissions(Application app, Activity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            settle();
        }
    }

    /** Lets background work post its results and the main looper run them. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(Activity activity, File out) throws Exception {
        Screenshots.write(activity, out);
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + out.getPath());
    }
}
