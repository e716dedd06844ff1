/*
 * Drives a device camera through the legacy Android Camera API. n() scans the cameras and picks
 * the facing saved in preferences. o() opens that camera and sets flash, preview size, NV21 format
 * and exposure, and startPreview() streams frames into three reused buffers. Each frame buffer is
 * handed back to the camera and, unless e() is true, is wrapped with size and orientation values
 * for the preview listener. p() undoes all of this, and setResizeMode() chains p(), o() and
 * startPreview() to restart; o() returns early while a camera is still held.
 */
package com.tormero.face.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import androidx.core.math.MathUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.StringUtils;
import com.tormero.camera.utils.FuDataPreferences;

public final class Camera1Renderer extends com.faceunity.a.d.a_2 {

    private Camera camera;
    private boolean flashSupported;
    private String flashMode;
    private byte[][] previewBuffers;
    private com.faceunity.a.i.a_2 previewListener;
    private CameraStateListener listener;
    private boolean openRequested;
    private boolean cameraEnabled;
    /**
     * Starts at -1, but the instance initializer replaces it with the saved "resize" value
     * (default 0) before any method runs. setResizeMode() compares against it, so an unchanged
     * mode does nothing.
     */
    private int resizeMode = -1;
    private int cameraCount;
    /**
     * These are assumed values used until o() reads the real zoom support and limit from the
     * opened camera.
     */
    private boolean zoomSupported = true;
    private int maxZoom = 10;
    private float zoomLevel;
    /**
     * Kept here so that each reopen in o() reapplies the last value given to a(float).
     */
    private float exposure = 0.5f;

    private final Camera.PreviewCallback previewCallback = (data, camera) -> {
        // The buffer goes back to the camera's queue first, so it is returned even when the frame
        // is skipped or no listener is set.
        this.camera.addCallbackBuffer(data);
        if (!e() && data != null) {
            com.faceunity.a.i.a_2 previewListener = getPreviewListener();
            if (previewListener != null)
                previewListener.a(new com.faceunity.a.d.f(data, f(), i(), g(), h()));
        }
    };

    {
        resizeMode = FuDataPreferences.getInstance().getInt("resize", 0);
    }

    public final com.faceunity.a.i.a_2 getPreviewListener() {
        return previewListener;
    }

    @Override
    public void n() {
        cameraCount = Camera.getNumberOfCameras();
        if (cameraCount <= 0) {
            // With no camera at all, the process exits instead of continuing with unset ids.
            System.exit(0);
            return;
        }
        // A saved "facing" of 1, which is also the default, selects the front camera; any other
        // value selects the back.
        a(FuDataPreferences.getInstance().getInt("facing", 1) == 1 ? com.faceunity.a.g.a_2.CAMERA_FRONT
                : com.faceunity.a.g.a_2.CAMERA_BACK);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Both ids are reset to -1, so the -1 checks in the loop keep only the lowest-indexed
        // camera of each facing and ignore later ones.
        a(-1);
        b(-1);
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (b() == -1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                a(i);
                g(cameraInfo.orientation);
            } else if (c() == -1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                b(i);
                f(cameraInfo.orientation);
            }
        }

        e(f() == com.faceunity.a.g.a_2.CAMERA_FRONT ? k() : j());
        if (DebugFlags.DEBUG)
            Log.e("Camera1Renderer", "initCameraInfo: " +
                    "frontCameraId:" + b() + ", frontCameraOrientation:" + k() + ", backCameraId:" + c() +
                    ", backCameraOrientation:" + j());
    }

    @Override
    public void o() {
        // The request is recorded and the facing saved before the enabled check, so both persist
        // even when the camera is disabled or already open.
        openRequested = true;
        boolean isFrontCamera = f() == com.faceunity.a.g.a_2.CAMERA_FRONT;
        int facing = isFrontCamera ? 1 : 0;
        if (facing != FuDataPreferences.getInstance().getInt("facing", 1))
            FuDataPreferences.getInstance().putInt("facing", facing);
        if (!cameraEnabled)
            return;
        if (camera != null)
            return;

        try {
            int cameraId = isFrontCamera ? b() : c();
            camera = Camera.open(cameraId);
            if (camera == null)
                throw new RuntimeException("No camera");

            com.faceunity.a.o.b_2.a_5.a(ActivityTracker.getInstance().getApplication(), cameraId, camera);
            Camera.Parameters parameters = camera.getParameters();

            flashSupported = CameraHelper.isFlashSupported(parameters);
            com.faceunity.a.o.b_2.a_5.a(parameters);
            com.faceunity.a.o.b_2.a_5.a(parameters, a());

            // The front camera uses the "flash" key (default 2) and the back uses "torch" (default
            // 0). Only a stored 1 turns the torch on, so both defaults start with it off.
            int flash = isFrontCamera ? FuDataPreferences.getInstance().getInt("flash", 2)
                    : FuDataPreferences.getInstance().getInt("torch", 0);
            flashMode = flash == 1 ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF;
            CameraHelper.setFlashMode(parameters, flashMode);

            int[] previewSize = CameraHelper.computePreviewSize(parameters, resizeMode);
            c(previewSize[0]);
            d(previewSize[1]);
            com.faceunity.a.d.b_2.a_5.a();
            parameters.setPreviewFormat(ImageFormat.NV21);
            CameraHelper.setExposure(camera, exposure);
            CameraHelper.setParameters(camera, parameters);

            // The listener hears of the open before preview starts.
            if (listener != null)
                listener.onCameraOpened();

            init();
            startPreview();

            // Zoom limits are read only after a successful start; if an exception is thrown
            // earlier, the previous values stay.
            zoomSupported = parameters.isZoomSupported();
            maxZoom = parameters.getMaxZoom();
            zoomLevel = parameters.getZoom();
        } catch (Exception e) {
            e.printStackTrace();
            com.faceunity.a.o.d.e("KIT_BaseCamera", "openCamera:" + e.getMessage());
            // On failure, a partly opened camera is released and cleared, so a later o() passes
            // the non-null check and can retry.
            if (camera != null) {
                try {
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                } catch (Exception ignored) {
                }
                camera = null;
            }
        }
    }

    @Override
    public void p() {
        // Dropped so that the next startPreview() allocates buffers again, which matters when the
        // preview size has changed.
        previewBuffers = null;
        openRequested = false;
        b(false);
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // A lit torch is switched to auto before the camera is released.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    CameraHelper.setFlashMode(parameters, Camera.Parameters.FLASH_MODE_AUTO);
                    CameraHelper.setParameters(camera, parameters);
                }
                camera.stopPreview();
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The surface texture is released and cleared even when no camera was open.
        SurfaceTexture surfaceTexture = m();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        a((SurfaceTexture) null);
    }

    private void init() {
    }

    public void startPreview() {
        // Runs only when l() is non-zero, a camera is open and d() is false. Calling stopPreview()
        // first lets a repeat call restart cleanly.
        if (l() != 0 && camera != null && !d()) {
            try {
                camera.stopPreview();
                if (previewBuffers == null) {
                    // Allocates three NV21 buffers at 12 bits per pixel. For example, if g() is
                    // 1280 and h() is 720, each holds 1280*720*12/8 = 1,382,400 bytes. They are
                    // reused across restarts until p() or setResizeMode() drops them.
                    byte[][] buffers = new byte[3][];
                    for (int i = 0; i < buffers.length; i++) {
                        buffers[i] = new byte[g() * h() * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
                    }
                    previewBuffers = buffers;
                }
                camera.setPreviewCallbackWithBuffer(previewCallback);
                for (byte[] previewBuffer : previewBuffers) {
                    camera.addCallbackBuffer(previewBuffer);
                }
                // l() is the GL texture name wrapped by the new SurfaceTexture, which becomes the
                // camera's preview target.
                a(new SurfaceTexture(l()));
                camera.setPreviewTexture(m());
                camera.startPreview();
                // b(true) is reached only when every step above succeeded; after an exception it
                // keeps its previous value.
                b(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Only an opened front camera depends on the reported flash support.
    public final boolean isTorchAvailable() {
        // For example, with no camera open this returns true even if flashSupported is false.
        return !(camera != null && isFrontCamera()) || flashSupported;
    }

    public final boolean isFrontCamera() {
        return f() == com.faceunity.a.g.a_2.CAMERA_FRONT;
    }

    public final boolean isFlashSupported() {
        return flashSupported;
    }

    public final boolean isZoomSupported() {
        return zoomSupported;
    }

    public final void setPreviewListener(com.faceunity.a.i.a_2 previewListener) {
        this.previewListener = previewListener;
    }

    public final void setListener(CameraStateListener listener) {
        this.listener = listener;
    }

    public final void setZoom(float scale) {
        try {
            if (camera != null && !e()) {
                // zoomLevel is clamped before the step is added, not after, so it can leave
                // 0..maxZoom until the next call; the value sent is clamped separately. Example:
                // with maxZoom 10, zoomLevel 4 and scale 1.2, the result is 4 + 0.2*10/4 = 4.5,
                // sent as 5. A scale below 1 zooms out.
                if (zoomLevel < 0) {
                    zoomLevel = 0;
                } else if (zoomLevel > maxZoom) {
                    zoomLevel = maxZoom;
                }
                zoomLevel += ((scale - 1) * maxZoom / 4);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setZoom(MathUtils.clamp(Math.round(zoomLevel), 0, maxZoom));
                com.faceunity.a.o.b_2.a_5.a(camera, parameters);
            }
        } catch (Exception ignored) {
        }
    }

    public final void setFocus(float x, float y, int width, int height, int focusSize,
                               boolean isCancelFocus, CameraFocusListener onCameraFocusListener) {
        CameraHelper.setFocus(camera, x, y, width, height, g(), h(), focusSize,
                (f() == com.faceunity.a.g.a_2.CAMERA_FRONT), onCameraFocusListener, isCancelFocus);
    }

    public final void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public final boolean setTorch(boolean open) {
        // Returns false only when the torch is unavailable. A request for the current mode returns
        // true without touching the camera.
        if (!isTorchAvailable())
            return false;
        String flashMode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (!StringUtils.isEqual(this.flashMode, flashMode)) {
            this.flashMode = flashMode;
            // The lambda reads this.flashMode when it runs rather than the local, so it applies
            // whichever mode was set last.
            com.faceunity.a.d.b_2.a_5.a().a(() -> {
                Camera.Parameters parameters = camera == null ? null : camera.getParameters();
                CameraHelper.setFlashMode(parameters, this.flashMode);
                CameraHelper.setParameters(camera, parameters);
            });
        }
        return true;
    }

    public final void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            // Restart order matters: p() clears the camera so that o() does not return early, o()
            // reopens with the new size, and startPreview() follows. c(true) and c(false) bracket
            // the whole sequence.
            com.faceunity.a.d.b_2.a_5.a().a(() -> {
                c(true);
                previewBuffers = null;
                p();
                o();
                startPreview();
                c(false);
                if (listener != null)
                    listener.onCameraChanged(f(), i());
            });
        }
    }

    @Override
    public void a(float exposure) {
        // The value is stored before it is applied, so o() reuses it when the camera is opened
        // again.
        CameraHelper.setExposure(camera, this.exposure = exposure);
    }
}
