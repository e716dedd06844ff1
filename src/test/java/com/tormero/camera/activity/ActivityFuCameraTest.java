/*
 * Opens the camera screen under Robolectric with two registered cameras, back as id 0 and front as
 * id 1. It checks the panel each start mode shows, the camera the preview opens, the preferences
 * the top controls write, and that ratio and switch apply once a frame is drawn. open reaches the
 * screen through ActivityFuCamera.open and builds it from the intent that call starts. Preferences
 * are cleared before each test so stored settings begin at their defaults, and the camera registry
 * is cleared after.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tormero.beautycam.R;
import com.tormero.camera.model.ui.SwitchImageButton;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.camera.Camera1Renderer;
import com.tormero.face.camera.PreviewRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The camera screen opens on the panel its start mode names and starts the preview on the
 * device camera; its top controls change the stored camera settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFuCameraTest {

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Goes through the real entry point, so the start-mode extra is the one ActivityFuCamera.open
     * writes.
     */
    private ActivityController<ActivityFuCamera> open(int mode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening is throttled to once in 680 ms (a static clock stamp that outlives a test).
        Intent intent = null;
        // Each try first advances the looper clock 1 s, which is past 680 ms. With 60 tries, the
        // wait is bounded to 60 s of looper time before the assertion fails.
        for (int i = 0; i < 60 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ActivityFuCamera.open(host, mode);
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("mode " + mode + " was not opened", intent);
        assertEquals(mode, intent.getIntExtra(ActivityFuCamera.KEY_START_FOR, -1));
        return Robolectric.buildActivity(ActivityFuCamera.class, intent).setup();
    }

    @Test
    public void eachStartModeOpensItsPanelAndStartsThePreview() {
        // Pairs of a start mode and the top overlay type its panel shows; for example, mode 3
        // expects type 2 and mode 10 expects type 1.
        int[][] modes = {{0, 0}, {3, 2}, {4, 2}, {6, 2}, {7, 2}, {10, 1}, {11, 3}};
        for (int[] mode : modes) {
            ActivityController<ActivityFuCamera> controller = open(mode[0]);
            ActivityFuCamera activity = controller.get();
            assertEquals("mode " + mode[0], mode[1],
                    activity.getCameraBottomController().getTopOverlayType());

            // No GL thread runs here, so the renderer callback is called directly with null
            // arguments. The id check after it shows this step opened the camera.
            activity.getCameraRenderer().onSurfaceCreated(null, null);
            // The stored facing defaults to the front camera, registered as id 1.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            // Each mode's activity is torn down and given the same reset tearDown makes, so every
            // mode starts from the same state.
            controller.pause().stop().destroy();
            com.faceunity.a.d.b_2.a_5.a().a();
        }
    }

    @Test
    public void topControlsStoreTheirSettings() {
        ActivityFuCamera activity = open(0).get();
        activity.getCameraRenderer().onSurfaceCreated(null, null);

        // A volume key shoots only while "volume_pick" is on.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        FuDataPreferences.getInstance().putBoolean("volume_pick", true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // The grid line follows its preference on resume.
        FuDataPreferences.getInstance().putBoolean("reference_line", true);
        // Called directly in place of a pause and resume; an alpha of 1 means the grid is fully
        // shown.
        activity.onGridLinePreferenceChanged();
        assertEquals(1f, activity.findViewById(R.id.fu_base_grid_line).getAlpha(), 0f);

        // The front camera's flash button saves its index under "flash".
        SwitchImageButton flash = activity.findViewById(R.id.camera_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // After the click, the stored value must equal the index the button now shows.
        flash.onClick(flash);
        assertEquals(flash.getDrawableIndex(), FuDataPreferences.getInstance().getInt("flash", -1));
    }

    @Test
    public void ratioAndSwitchApplyAfterASnapshotOfTheNextFrame() throws Exception {
        ActivityFuCamera activity = open(0).get();
        PreviewRenderer renderer = activity.getCameraRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The open Camera sits in private fields, so reflection reaches it through mCustomCamera
        // on the activity and then camera on the Camera1Renderer.
        Field field = ActivityFuCamera.class.getDeclaredField("mCustomCamera");
        field.setAccessible(true);
        Field cameraField = Camera1Renderer.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(field.get(activity));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is width * height * 3 / 2 bytes, the YUV 4:2:0 size; for example, 640 by 480
        // takes 460800 bytes. It gives the renderer a frame to snapshot.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);

        // The preview is covered by a blurred snapshot of the next frame before each change.
        SwitchImageButton resize = activity.findViewById(R.id.camera_resize);
        resize.performClick();
        renderer.onDrawFrame(null);
        // This polls up to 100 times at 20 ms, idling the main looper each time so results posted
        // from other threads run.
        for (int i = 0; i < 100 && FuDataPreferences.getInstance().getInt("resize", 0) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, FuDataPreferences.getInstance().getInt("resize", 0));

        // Advances past the resize's delayed steps, then feeds a fresh frame, because the switch
        // also snapshots the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        activity.findViewById(R.id.camera_switch).performClick();
        renderer.onDrawFrame(null);
        // Polls until a camera other than id 1 is opened. The switch must end on id 0 with the
        // stored facing set to 0.
        for (int i = 0; i < 100 && ShadowCamera.getLastOpenedCameraId() == 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, FuDataPreferences.getInstance().getInt("facing", 1));
    }
}
