/*
 * Drives the camera activity under Robolectric to check two rules. Without the camera permission
 * the renderer opens no camera, and coming back from settings finishes the screen. With the
 * permission, a timer of 1 starts a countdown that Back cannot leave and a second shutter press
 * cancels. Each test registers one back-facing camera with ShadowCamera and resets the shared
 * preferences first, and tearDown removes the camera info afterwards. The opened Camera is read
 * out of private fields by reflection.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.camera.Camera1Renderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Rules of the camera screen: no preview without the camera permission, and the self-timer
 * counts down before the shot unless the shutter is pressed again.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Before
    public void setUp() {
        // One back-facing camera at index 0 is registered, and the stored facing below is also 0,
        // so the activity starts on this camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The preferences are a process-wide singleton, so values such as the timer would carry
        // over from an earlier test; commit writes synchronously before the activity reads them.
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        FuDataPreferences.getInstance().putInt("facing", 0);
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        // Removes the camera info registered in setUp so no later test sees a camera it did not
        // add.
        ShadowCamera.clearCameraInfo();
    }

    private static ActivityFuCamera open() {
        // setup() takes the activity through create, start, resume and visible, so the renderer
        // and the views exist when the test continues.
        return Robolectric.buildActivity(ActivityFuCamera.class,
                new Intent().putExtra(ActivityFuCamera.KEY_START_FOR, 0)).setup().get();
    }

    private static Camera openedCamera(ActivityFuCamera activity) throws Exception {
        // The test treats a null in the renderer's private camera field as no camera having been
        // opened.
        Field renderer = ActivityFuCamera.class.getDeclaredField("mCustomCamera");
        renderer.setAccessible(true);
        Field camera = Camera1Renderer.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(renderer.get(activity));
    }

    @Test
    public void withoutTheCameraPermissionNoCameraOpensAndTheScreenCloses() throws Exception {
        ActivityFuCamera activity = open();
        // No GL surface exists in the test, so the surface callback is invoked directly with null
        // arguments.
        activity.getCameraRenderer().onSurfaceCreated(null, null);
        assertNull(openedCamera(activity));

        // Back from the system settings, still without the permission.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTimerCountsDownAndASecondPressCancelsIt() throws Exception {
        // Granting CAMERA is the only setup this test adds to the permission test above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FuDataPreferences.getInstance().putInt("timer", 1);
        ActivityFuCamera activity = open();
        activity.getCameraRenderer().onSurfaceCreated(null, null);
        // No real frame reaches the texture, so it is marked ready by hand; otherwise the shutter
        // press would not be acted on.
        activity.getCameraRenderer().setTextureReady(true);
        BottomOverlayManager panels = activity.getCameraBottomController();
        TakenButton shutter = activity.findViewById(R.id.fu_base_take_pic);

        // One second of looper time passes first, because the shutter ignores presses within 500
        // ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shutter.performClick();
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_COUNT_DOWN, panels.getTopOverlayType());
        // State 1 is the shutter during the countdown; after the cancel below it is back at 0.
        assertEquals(1, shutter.getState());
        assertTrue(activity.getCountDownView().isRunning());
        // Back cannot leave the countdown.
        activity.onBackPressed();
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_COUNT_DOWN, panels.getTopOverlayType());

        // The second press comes 600 ms of looper time into the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shutter.performClick();
        assertFalse(activity.getCountDownView().isRunning());
        assertEquals(0, shutter.getState());
        // Cancelling leaves the countdown panel for the main overlay and keeps the activity open.
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_MAIN, panels.getTopOverlayType());
        assertFalse(activity.isFinishing());
    }
}
