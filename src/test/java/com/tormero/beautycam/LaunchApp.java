package com.tormero.beautycam;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a launcher would (not part of the normal test run):
 *   mvn -B -ntp test -Dtest=LaunchApp                      the manifest's launcher activity
 *   mvn -B -ntp test -Dtest=LaunchApp -Dactivity=CLASS     a named activity
 * Follows the activities each screen starts and writes a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            File out = new File("target/screens/" + screen + "-" + cls.getSimpleName() + ".png");
            Screenshots.write(controller.get(), out);
            System.out.println("Screen " + screen + ": " + cls.getName() + " -> " + out.getPath());
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Next intent leaves the app: " + intent);
                intent = null;
            }
        }
    }
}
