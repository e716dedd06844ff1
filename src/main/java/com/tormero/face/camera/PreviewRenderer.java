/*
 * Renders the camera preview on a GLSurfaceView through its base renderer. When the GL surface is
 * created, it resets readiness and registers a fresh preview listener with the camera source. Each
 * camera frame, under a shared lock, refreshes size-dependent matrices and the camera config,
 * builds a new input whose rotation depends on facing, marks the texture ready and requests a
 * render; the view renders only when dirty. On pause, the current frame is captured to a bitmap on
 * the GL thread, and that bitmap is drawn until the next camera frame arrives. startCapture()
 * makes the next two inputs drop their buffer and texture parts.
 */
package com.tormero.face.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.faceunity.a.f.m;
import com.faceunity.a.f.n;
import com.tormero.camera.activity.camera.capture.TextureCapture;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PreviewRenderer extends com.faceunity.a.m.a_2 {

    private final com.faceunity.a.f.e cameraConfig;
    private com.faceunity.a.d.b_2 cameraSource;
    private com.faceunity.a.l.d renderer;
    private final Object lock;
    /**
     * Starts as a copy of b(). drawSnapshot() later replaces it with a matrix fitted to the
     * snapshot and flipped vertically.
     */
    private float[] mvpMatrix;

    /**
     * Counts inputs that still have to drop their buffer and texture parts. startCapture() sets it
     * to 2, and F() decrements it under the lock.
     */
    private int pendingCount;
    private int textureId;
    private Bitmap snapshot;
    /**
     * False until the first camera frame after surface creation; while false, a(GL10) draws the
     * snapshot instead of the live texture.
     */
    private boolean textureReady;

    private final Lazy<com.faceunity.a.j.a.a_2> bitmapCallback;
    private final com.faceunity.a.j.a.b_2 bitmapProcessor;

    public PreviewRenderer(GLSurfaceView view, com.faceunity.a.f.e cameraConfig, com.faceunity.a.i.b_2 callback) {
        super(view, callback);
        this.cameraConfig = cameraConfig;
        this.cameraSource = com.faceunity.a.d.b_2.a_5.a();
        lock = new Object();
        a(com.faceunity.a.g.d.EXTERNAL_INPUT_TYPE_CAMERA);
        a(com.faceunity.a.g.f.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE);
        a(com.faceunity.a.g.e.FU_FORMAT_NV21_BUFFER);

        if (view != null)
            view.setEGLContextClientVersion(2);
        if (view != null)
            view.setRenderer((GLSurfaceView.Renderer) this);
        if (view != null)
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        float[] matrix = b();
        mvpMatrix = Arrays.copyOf(matrix, matrix.length);
        // The callback stores each captured bitmap into snapshot, as storeSnapshot() does.
        bitmapCallback = LazyKt.lazy(() -> (com.faceunity.a.j.a.a_2) bitmap -> snapshot = bitmap);
        bitmapProcessor = new com.faceunity.a.j.a.b_2(getBitmapCallback());
    }

    private final com.faceunity.a.j.a.a_2 getBitmapCallback() {
        return bitmapCallback.getValue();
    }

    private final com.faceunity.a.i.a_2 createPreviewListener() {
        return previewData -> {
            synchronized (lock) {
                // Matrices are rebuilt only when the frame size changes; frames of the same size
                // reuse the previous ones.
                if (k() != previewData.d() || l() != previewData.e()) {
                    b(previewData.d());
                    c(previewData.e());
                    a(com.faceunity.a.o.f.a(g(), h(), l(), k()));
                    d(com.faceunity.a.o.f.a(90.0F, 160.0F, l(), k()));
                }

                cameraConfig.b = previewData.b();
                cameraConfig.e = previewData.e();
                cameraConfig.d = previewData.d();

                m input = new m(k(), l());
                input.a(new m.a_2(o(), previewData.a(), null, null, 12, null));
                input.a(new m.c(n(), j()));
                m.b_2 builder = input.c();
                builder.a(m());
                builder.a(previewData.c());
                builder.b(p());
                builder.a(previewData.b());
                com.faceunity.a.g.g rotation;
                if (builder.e() == com.faceunity.a.g.a_2.CAMERA_FRONT) {
                    b(com.faceunity.a.o.c.a(c()));
                    builder.b(com.faceunity.a.g.g.CCROT90_FLIPHORIZONTAL);
                    rotation = com.faceunity.a.g.g.CCROT90_FLIPHORIZONTAL;
                } else {
                    b(com.faceunity.a.o.c.a(d()));
                    builder.b(com.faceunity.a.g.g.CCROT270);
                    rotation = com.faceunity.a.g.g.CCROT270;
                }
                builder.c(rotation);
                a(input);
                setTextureReady(true);
            }
            // The render request is made outside the lock, so the GL thread can enter F() without
            // waiting on this callback.
            GLSurfaceView view = H();
            if (view != null)
                view.requestRender();
        };
    }

    private void takePicture() {
        // Nothing is captured unless both r() and r().a() are set; the capture width and height
        // come from r().a().
        if (r() != null && r().a() != null) {
            TextureCapture.CaptureRequest build = new TextureCapture.CaptureRequest()
                    .setTextureId(q());
            n.b_2 options = r().a();
            build = build.setWidth(options.b());
            options = r().a();

            // The resulting bitmap arrives through storeSnapshot(), replacing any previous
            // snapshot.
            TextureCapture.captureFrame(build
                    .setHeight(options.c())
                    .setFlipHorizontal(true)
                    .setTextureCoords(t())
                    .setVertexCoords(b())
                    .setDirectCallback(true)
                    .setCallback(bitmap -> storeSnapshot(PreviewRenderer.this, bitmap)));
        }
    }

    private final void drawSnapshot() {
        if (snapshot == null)
            return;
        // The previous snapshot texture is deleted first, so only one is held at a time.
        deleteTexture();
        Bitmap bitmap = snapshot;
        textureId = com.faceunity.a.o.f.a(bitmap);
        mvpMatrix = com.faceunity.a.o.f.a(g(), h(),
                bitmap.getWidth(), bitmap.getHeight());
        // Negating y flips the picture vertically.
        Matrix.scaleM(mvpMatrix, 0, 1, -1, 1);
        // If the upload fails, nothing is cleared or drawn, though mvpMatrix has already been
        // replaced.
        if (textureId <= 0)
            return;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        com.faceunity.a.l.b_2 frameRenderer = f();
        if (frameRenderer != null)
            frameRenderer.a(textureId, b(), mvpMatrix);
    }

    private final void deleteTexture() {
        if (textureId > 0) {
            com.faceunity.a.o.f.a(new int[]{textureId});
            textureId = 0;
        }
    }

    // While frames are pending, the buffer and texture inputs are dropped from the next input.
    @Override
    protected m F() {
        synchronized (lock) {
            // Example: after startCapture(), the next two calls strip the input and move the count
            // from 2 to 1 to 0; the third returns the input untouched.
            i().d();
            if (getPendingCount() > 0) {
                setPendingCount(getPendingCount() - 1);
                i().a((m.a_2) null);
                i().a((m.c) null);
            }
            return i();
        }
    }

    @Override
    protected void G() {
        if (renderer != null) {
            renderer.c();
            renderer = null;
        }
        // The snapshot texture belongs to the GL context, so it is deleted here before super.G().
        deleteTexture();
        super.G();
    }

    public final boolean isTextureReady() {
        return textureReady;
    }

    public void onResume() {
        if (z()) {
            GLSurfaceView surfaceView = H();
            if (surfaceView != null)
                surfaceView.onResume();
        }
        a(false);
    }

    public void onPause() {
        a(true);
        cameraSource.a();
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        GLSurfaceView surfaceView = H();
        // Capture and G() run on the GL thread while the surface still exists, so the last frame
        // becomes the snapshot shown after resume.
        if (surfaceView != null)
            surfaceView.queueEvent(() -> drawAndCountDown(PreviewRenderer.this, countDownLatch));
        try {
            // Waits at most 500 ms. With no view, the latch is never counted down and the full
            // timeout passes; an interrupt simply ends the wait.
            countDownLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        surfaceView = H();
        if (surfaceView != null)
            surfaceView.onPause();
    }

    public void release() {
        // Clearing snapshot stops drawSnapshot() from drawing it again.
        snapshot = null;
        a((com.faceunity.a.i.b_2) null);
        a((GLSurfaceView) null);
    }

    public final int getPendingCount() {
        return pendingCount;
    }

    public void startCapture() {
        // Two inputs are stripped, not one; see F().
        pendingCount = 2;
        cameraSource.b();
    }

    @Override
    protected void a(m input, com.faceunity.a.f.l fuRenderFrameData) {
        m.a_2 imageData = input.b();
        // Only YUV buffer input with c().j() true gets a copy of e() in the frame data and the
        // CCROT0_FLIPVERTICAL rotation; any other input passes unchanged.
        if ((imageData == null ? null : imageData.a()) == com.faceunity.a.g.e.FU_FORMAT_YUV_BUFFER && input.c().j()) {
            float[] matrix = e();
            // Copied so that later changes to the array from e() do not reach the frame data.
            fuRenderFrameData.a(Arrays.copyOf(matrix, matrix.length));
            input.c().a(com.faceunity.a.g.g.CCROT0_FLIPVERTICAL);
            input.c().a(true);
        }
    }

    @Override
    protected void a(GL10 gl, int width, int height) {
        // Uses the same argument order as the frame listener, with the new surface size in the
        // first two places.
        a(com.faceunity.a.o.f.a(width, height, l(), k()));
    }

    @Override
    protected void a(GL10 gl, EGLConfig config) {
        a(com.faceunity.a.o.f.a(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
        renderer = new com.faceunity.a.l.d();
        // Reset so the snapshot is shown until the new surface receives a camera frame.
        textureReady = false;
        // A new listener is registered on every surface creation.
        cameraSource.a(cameraConfig, j(), createPreviewListener());
    }

    @Override
    protected boolean a(GL10 gl) {
        // Returning false skips the frame. This happens before the first camera frame, without a
        // renderer or f(), without a surface texture, or when updateTexImage() throws.
        if (!textureReady) {
            drawSnapshot();
            return false;
        }
        if (renderer == null || f() == null)
            return false;
        SurfaceTexture surfaceTexture = cameraSource.c();
        if (surfaceTexture == null)
            return false;
        try {
            surfaceTexture.updateTexImage();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void b(GL10 gl) {
        // q() is drawn when it is positive and y() is true; otherwise j() is drawn if it is
        // positive.
        if (q() > 0 && y()) {
            f().a(q(), t(), u());
        } else if (j() > 0) {
            renderer.a(j(), v(), s());
        }
        if (A()) {
            // The extra draw uses the viewport from D(), E(), B() and C(). Restoring 0, 0, g(),
            // h() afterwards keeps that viewport from affecting later drawing.
            GLES20.glViewport(D(), E(), B(), C());
            renderer.a(j(), v(), x());
            GLES20.glViewport(0, 0, g(), h());
        }
    }

    public final void setTextureReady(boolean textureReady) {
        this.textureReady = textureReady;
    }

    public final void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public final void setDeviceOrientation(int orientation) {
        d(orientation);
    }

    /** true draws the processed frame, false the original one. */
    public final void setEffectEnabled(boolean enabled) {
        b(enabled);
    }

    private static final void storeSnapshot(PreviewRenderer renderer, Bitmap bitmap) {
        renderer.snapshot = bitmap;
    }

    private static final void drawAndCountDown(PreviewRenderer renderer, CountDownLatch countDownLatch) {
        // The capture must finish before G() deletes the renderer and texture, and the latch
        // counts down only after both.
        renderer.takePicture();
        renderer.G();
        countDownLatch.countDown();
    }
}
