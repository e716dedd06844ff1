/*
 * Builds a PreviewRenderer whose camera source factory returns a Camera1Renderer, on two
 * Robolectric shadow cameras: a back camera with id 0 at orientation 90, and a front camera with
 * id 1 at orientation 270. Creating and sizing the surface in setUp opens the camera named by the
 * stored "facing" preference, here the front one. The tests then push a preview frame and draw it,
 * switch cameras with startCapture, and set torch, exposure and focus on the opened android
 * Camera. That Camera is read from a private field.
 */
package com.tormero.face.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.faceunity.a.f.n;
import com.tormero.camera.utils.FuDataPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview: the FaceUnity camera source opens the Camera1 camera on the renderer's
 * texture, the camera's frames reach the renderer, and a drawn frame is handed on unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    /**
     * Filled only by onRenderAfter, so its size counts the frames that were drawn.
     */
    private final List<n> outputs = new ArrayList<>();
    private Camera1Renderer camera;
    private PreviewRenderer renderer;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Registering both cameras makes the ids 0 and 1 the ones the assertions expect from
        // getLastOpenedCameraId.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // Preferences outlive a test in their singleton; start from the front camera.
        FuDataPreferences.getInstance().putInt("facing", 1);
        camera = new Camera1Renderer();
        camera.setCameraEnabled(true);
        com.faceunity.a.f.e config = new com.faceunity.a.f.e();
        // The factory registers the renderer's listener on the one Camera1Renderer built above and
        // returns that same instance, so the test holds the camera the renderer drives.
        config.g = listener -> {
            camera.setListener(listener);
            return camera;
        };
        renderer = new PreviewRenderer(null, config, new com.faceunity.a.i.b_2() {
            public void onSurfaceCreated() {}
            public void onSurfaceChanged(int width, int height) {}
            public void onRenderBefore(m input) {}
            public void onRenderAfter(n output, l frameData) { outputs.add(output); }
            public void onDrawFrameAfter() {}
            public void onSurfaceDestroy() {}
        });
        // A null GL and a 1080x1920 surface are enough here; after these two calls the front
        // camera is open and previewing.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    private Camera openedCamera() throws Exception {
        // Camera1Renderer keeps the android Camera in a private field, and the shadow assertions
        // need that object.
        Field field = Camera1Renderer.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(camera);
    }

    @Test
    public void previewFramesReachTheRendererAndComeOutUnchanged() throws Exception {
        assertTrue(camera.isFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera opened = openedCamera();
        assertTrue(shadowOf(opened).isPreviewing());
        // No frame has arrived yet, so the texture is not ready.
        assertFalse(renderer.isTextureReady());

        Camera.Size size = opened.getParameters().getPreviewSize();
        // A buffer of width * height * 3 / 2 bytes is the size of one NV21 frame; at 1280x720 that
        // is 1,382,400 bytes.
        shadowOf(opened).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(renderer.isTextureReady());

        renderer.onDrawFrame(null);
        assertEquals(1, outputs.size());
        n.b_2 frame = outputs.get(0).a();
        assertNotNull(frame);
        // The drawn output carries the same positive value that renderer.j() reports, together
        // with the preview's width and height, so the frame is passed on unchanged.
        assertEquals(renderer.j(), frame.a());
        assertTrue(frame.a() > 0);
        assertEquals(size.width, frame.b());
        assertEquals(size.height, frame.c());
    }

    @Test
    public void switchingOpensTheOtherCameraAndStoresTheFacing() throws Exception {
        renderer.startCapture();
        assertFalse(camera.isFrontCamera());
        // Switching from the front camera opens id 0; the getInt default of 1 means a stored 0
        // proves the facing was written.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(openedCamera()).isPreviewing());
        assertEquals(0, FuDataPreferences.getInstance().getInt("facing", 1));

        // While frames are dropped after the switch, a drawn frame has no texture to hand on.
        shadowOf(openedCamera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        renderer.onDrawFrame(null);
        // The first drawn output after the switch carries 0 instead of a texture value.
        assertEquals(0, outputs.get(0).a().a());
    }

    @Test
    public void torchFocusAndExposureReachTheCamera() throws Exception {
        renderer.startCapture();
        Camera opened = openedCamera();
        Camera.Parameters parameters = opened.getParameters();
        // The shadow parameters must list the torch mode, a focus mode, a focus-area count and an
        // exposure range of -4 to 4 before the camera methods can use them.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        parameters.set("min-exposure-compensation", -4);
        parameters.set("max-exposure-compensation", 4);

        assertTrue(camera.setTorch(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, opened.getParameters().getFlashMode());

        // With the range set above, passing 1f is expected to leave the compensation at the
        // maximum, 4.
        camera.a(1f);
        assertEquals(4, opened.getParameters().getExposureCompensation());

        List<boolean[]> focus = new ArrayList<>();
        // A tap at the centre, 540 by 960 of a 1080x1920 view with an area size of 200, must
        // request autofocus with one focus area.
        camera.setFocus(540, 960, 1080, 1920, 200, false, (success, cancel) -> focus.add(new boolean[]{success, cancel}));
        assertTrue(shadowOf(opened).hasRequestedAutoFocus());
        assertEquals(1, opened.getParameters().getFocusAreas().size());
        // Completing the shadow's autofocus must call the callback exactly once, with success true
        // and cancel false.
        shadowOf(opened).invokeAutoFocusCallback(true, opened);
        assertEquals(1, focus.size());
        assertTrue(focus.get(0)[0]);
        assertFalse(focus.get(0)[1]);
    }
}
