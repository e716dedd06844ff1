package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.camera.Camera1Renderer;
import com.tormero.face.camera.PreviewRenderer;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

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
 * The shutter takes the next preview frame and saves it as a JPEG with EXIF in the save folder;
 * with auto-save off the save screen opens with the taken photo; a recorded video goes through the
 * encoders into the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityFuCamera activity;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        FuDataPreferences.getInstance().putInt("facing", 0);
        FuDataPreferences.getInstance().putString("storage_path", temp.getRoot().getAbsolutePath());
        CameraStorage.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    /** Opens the camera screen and delivers one camera frame to the preview. */
    private PreviewRenderer startPreview() throws Exception {
        activity = Robolectric.buildActivity(ActivityFuCamera.class,
                new Intent().putExtra(ActivityFuCamera.KEY_START_FOR, 0)).setup().get();
        PreviewRenderer renderer = activity.getCameraRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        Field field = ActivityFuCamera.class.getDeclaredField("mCustomCamera");
        field.setAccessible(true);
        Field cameraField = Camera1Renderer.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        camera = (Camera) cameraField.get(field.get(activity));
        nextCameraFrame();
        return renderer;
    }

    private void nextCameraFrame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /** Shoots, draws the next frame and waits for the photo or the save screen. */
    private void shoot(PreviewRenderer renderer) throws Exception {
        // The shutter ignores presses within 500 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.fu_base_take_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
        // The frame is read back and saved on a background thread; the end is posted back.
        for (int i = 0; i < 100 && !ended(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean ended() throws Exception {
        File[] files = jpegs();
        return shadowOf(activity).peekNextStartedActivity() != null || files.length > 0
                && Build.MODEL.equals(new ExifInterface(files[0].getAbsolutePath())
                .getAttribute(ExifInterface.TAG_MODEL));
    }

    private File[] jpegs() {
        File[] files = temp.getRoot().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void theShutterSavesTheFrameAsJpegWithExifInTheSaveFolder() throws Exception {
        PreviewRenderer renderer = startPreview();
        shoot(renderer);

        File[] files = jpegs();
        assertEquals(1, files.length);
        ExifInterface exif = new ExifInterface(files[0].getAbsolutePath());
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(128, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
    }

    @Test
    public void withAutoSaveOffTheSaveScreenOpensWithThePhoto() throws Exception {
        FuDataPreferences.getInstance().putBoolean("auto_save", false);
        PreviewRenderer renderer = startPreview();
        shoot(renderer);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FUSaveActivity.class.getName(), next.getComponent().getClassName());
        ImageEntity entity = next.getParcelableExtra("KEY_IMAGE");
        assertTrue(new File(entity.getPath()).isFile());
        // Nothing is written to the save folder before the user saves.
        assertEquals(0, jpegs().length);
    }

    @Test
    public void aTimedBurstTakesTheSetNumberOfPhotos() throws Exception {
        // Position 0 of each list: two photos, no pause between them.
        FuDataPreferences.getInstance().putBoolean("continuous_shooting", true);
        PreviewRenderer renderer = startPreview();
        shoot(renderer);
        assertEquals(1, jpegs().length);

        // The burst panel counts the shot, then schedules the next one.
        TextView count = activity.findViewById(R.id.camera_count_view);
        for (int i = 0; i < 100 && !"1 / 2".equals(count.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1 / 2", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextCameraFrame();
        renderer.onDrawFrame(null);
        for (int i = 0; i < 100 && jpegs().length < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, jpegs().length);
    }

    @Test
    public void aRecordedVideoGoesThroughTheEncodersIntoTheSaveFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreviewRenderer renderer = startPreview();
        activity.getCameraBottomController().getMainOverlay().setRecordModel(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.fu_base_take_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_RECORDING,
                activity.getCameraBottomController().getTopOverlayType());
        // Videos under a second are dropped.
        Thread.sleep(1100);
        nextCameraFrame();
        renderer.onDrawFrame(null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.fu_base_take_pic).performClick();
        // The recording is copied to the save folder, then added to the gallery.
        File[] videos = new File[0];
        ImageEntity entity = null;
        for (int i = 0; i < 100 && entity == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            videos = temp.getRoot().listFiles((dir, name) -> name.endsWith(".mp4"));
            entity = videos.length == 1 ? ImageRepository.getInstance().findByIdentifier(videos[0].getAbsolutePath()) : null;
        }
        assertNotNull(entity);
        assertTrue(videos[0].length() > 0);
        assertTrue(videos[0].getName().matches("Video_\\d{8}_\\d{6}\\.mp4"));
        // The gallery lives for the process: later tests count its videos.
        ImageRepository.getInstance().delete(entity);
    }

    @Test
    public void stoppingDuringTheFrontFlashDelayTakesNoPhoto() throws Exception {
        // Front camera with the screen flash on: the capture starts 500 ms after the countdown.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        FuDataPreferences.getInstance().putInt("facing", 1);
        FuDataPreferences.getInstance().putInt("timer", 1);
        PreviewRenderer renderer = startPreview();
        // flash from auto to on
        activity.findViewById(R.id.camera_flash).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TakenButton shutter = activity.findViewById(R.id.fu_base_take_pic);
        shutter.performClick();
        // The 3 s countdown ends and the white screen is up; the user stops the shot.
        View flash = activity.findViewById(R.id.front_flash_view);
        for (int i = 0; i < 40 && flash.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, flash.getVisibility());
        shutter.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextCameraFrame();
        renderer.onDrawFrame(null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, jpegs().length);
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(0, shutter.getState());
    }
}
