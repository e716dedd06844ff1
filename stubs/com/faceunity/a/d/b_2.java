package com.faceunity.a.d;

import android.graphics.SurfaceTexture;

import com.tormero.face.camera.CameraStateListener;

/**
 * Stand-in for the FaceUnity SDK's camera source (shrunk name com.faceunity.a.d.b): one per
 * process; it takes the camera from the configuration, opens it on the preview texture, switches
 * and closes it. Camera work runs on the calling thread.
 */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private com.faceunity.a.f.e config;
    private a_2 camera;

    /** Keeps the configuration in step with the camera. */
    private final CameraStateListener stateListener = new CameraStateListener() {
        @Override
        public void onCameraOpened() {
        }

        @Override
        public void onCameraChanged(com.faceunity.a.g.a_2 cameraFacing, int cameraId) {
            if (config != null)
                config.b = cameraFacing;
        }
    };

    private b_2() {
    }

    public static final class a_5 {
        public static b_2 a() {
            return INSTANCE;
        }
    }

    /** The camera in use, or null before the first open. */
    public static a_2 e() {
        return INSTANCE.camera;
    }

    /** Opens the configured camera on the given OES texture and sends its frames to listener. */
    public synchronized void a(com.faceunity.a.f.e config, int textureId, com.faceunity.a.i.a_2 listener) {
        this.config = config;
        a_2 camera = config.g != null ? config.g.invoke(stateListener) : null;
        if (camera == null)
            return;
        if (this.camera != null && this.camera != camera)
            this.camera.p();
        this.camera = camera;
        camera.setPreviewListener(listener);
        camera.h(textureId);
        camera.n();
        camera.o();
    }

    /** Closes the camera. */
    public synchronized void a() {
        if (camera != null)
            camera.p();
    }

    /** Switches between the front and the back camera. */
    public synchronized void b() {
        if (camera == null)
            return;
        camera.c(true);
        camera.p();
        boolean front = camera.f() == com.faceunity.a.g.a_2.CAMERA_FRONT;
        camera.a(front ? com.faceunity.a.g.a_2.CAMERA_BACK : com.faceunity.a.g.a_2.CAMERA_FRONT);
        camera.e(front ? camera.j() : camera.k());
        camera.o();
        camera.c(false);
        stateListener.onCameraChanged(camera.f(), front ? camera.c() : camera.b());
    }

    public synchronized SurfaceTexture c() {
        return camera == null ? null : camera.m();
    }

    /** Runs a camera task. */
    public void a(Runnable task) {
        synchronized (this) {
            task.run();
        }
    }
}
