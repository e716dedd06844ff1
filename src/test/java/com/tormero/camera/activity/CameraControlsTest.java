package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.exifinterface.media.ExifInterface;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.camera.popup.PopupCameraMore;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.util.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The camera screen's controls reach the camera: a pinch zooms, a tap focuses and the exposure
 * slider sets the compensation; the shutter-sound switch of the more popup mutes the shutter.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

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
        FuDataPreferences.getInstance().putString("storage_path", temp.getRoot().getAbsolutePath());
        CameraStorage.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    /** Opens the camera screen in photo mode; the preview starts on the front camera. */
    private ActivityFuCamera open() {
        ActivityFuCamera activity = Robolectric.buildActivity(ActivityFuCamera.class,
                new Intent().putExtra(ActivityFuCamera.KEY_START_FOR, 0)).setup().get();
        activity.getCameraRenderer().onSurfaceCreated(null, null);
        activity.getCameraRenderer().onSurfaceChanged(null, 72, 128);
        return activity;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Touches view with one finger at (x, y), or with two spread span pixels apart. */
    private static void touch(View view, int action, float x, float y, float span) {
        int count = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (count == 1 ? 0 : (i == 0 ? -span : span) / 2);
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A photo is saved once its EXIF is written. */
    private boolean saved() throws Exception {
        File[] files = temp.getRoot().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files.length > 0 && Build.MODEL.equals(
                new ExifInterface(files[0].getAbsolutePath()).getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    public void aPinchOnThePreviewZoomsTheCameraWithinItsLimits() throws Exception {
        // The shadow camera keeps each id's parameters across opens: the front camera reports zoom.
        Camera primed = Camera.open(1);
        primed.getParameters().set("zoom-supported", "true");
        primed.getParameters().set("max-zoom", 40);
        primed.release();
        ActivityFuCamera activity = open();
        Camera camera = (Camera) field(field(activity, "mCustomCamera"), "camera");

        // The pinch starts at 500 px; spread to 600 px, the scale 1.2 adds 0.2 * 40 / 4 = 2 steps.
        View surface = activity.findViewById(R.id.fu_base_gl_surface);
        touch(surface, MotionEvent.ACTION_DOWN, 400, 400, 0);
        touch(surface, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400, 400, 400);
        touch(surface, MotionEvent.ACTION_MOVE, 400, 400, 500);
        touch(surface, MotionEvent.ACTION_MOVE, 400, 400, 600);
        assertEquals(2, camera.getParameters().getZoom());

        // Zoom stops at the camera's maximum, and pinching in from there takes it down at once.
        activity.requestCameraZoom(100f);
        assertEquals(40, camera.getParameters().getZoom());
        activity.requestCameraZoom(0.9f);
        assertEquals(39, camera.getParameters().getZoom());
    }

    @Test
    public void aTapFocusesThereAndTheSliderSetsTheExposure() throws Exception {
        ActivityFuCamera activity = open();
        Camera camera = (Camera) field(field(activity, "mCustomCamera"), "camera");
        touch(activity.findViewById(R.id.fu_base_gl_surface), MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(activity.findViewById(R.id.fu_base_gl_surface), MotionEvent.ACTION_UP, 100, 100, 0);
        // A single tap is confirmed once no second tap follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(1, camera.getParameters().getFocusAreas().size());

        // The tap shows the slider at the middle (compensation 0 of -6..6); dragging it to the top
        // sets the highest compensation; it stays while held and hides 2 s after release.
        View slider = activity.findViewById(R.id.exposure_compensation_seekbar);
        assertTrue(slider.isShown());
        assertEquals(0, camera.getParameters().getExposureCompensation());
        touch(slider, MotionEvent.ACTION_DOWN, 10, 0, 0);
        assertEquals(6, camera.getParameters().getExposureCompensation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(slider.isShown());
        touch(slider, MotionEvent.ACTION_UP, 10, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(slider.isShown());
    }

    @Test
    public void theShutterSoundSwitchMutesTheShutter() throws Exception {
        ActivityFuCamera activity = open();
        Camera camera = (Camera) field(field(activity, "mCustomCamera"), "camera");
        SoundPool pool = null; // loaded on a background thread
        for (int i = 0; i < 100 && pool == null; i++) {
            Thread.sleep(20);
            pool = (SoundPool) field(SoundPlayer.getInstance(), "soundPool");
        }

        // The popup's last close time is static and may come from an earlier test's clock.
        java.lang.reflect.Field dismissed = PopupCameraMore.class.getDeclaredField("sDismissTime");
        dismissed.setAccessible(true);
        dismissed.setLong(null, 0L);
        for (boolean on : new boolean[]{false, true}) {
            // The switch sits in the more popup; the popup ignores a reopen just after a dismiss.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.findViewById(R.id.camera_more).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.camera_shutter_sound).performClick();
            assertEquals(on, FuDataPreferences.getInstance().getBoolean("shutter_sound", !on));
            popup.dismiss();

            // A photo of the next frame (names go by the second: the second may replace the first).
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.findViewById(R.id.fu_base_take_pic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.getCameraRenderer().onDrawFrame(null);
            for (int i = 0; i < 100 && !(saved() && (!on || shadowOf(pool).wasResourcePlayed(R.raw.shutter))); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(saved());
            assertEquals(on, shadowOf(pool).wasResourcePlayed(R.raw.shutter));
        }
    }
}
