/*
 * Draws one bitmap texture through a swappable Filter on a GLSurfaceView's GL thread. Setters
 * called from other threads queue Runnables with runOnDraw, and onDrawFrame drains that queue
 * before drawing, so texture uploads, filter swaps and geometry changes touch GL only on the
 * render thread. adjustImageScaling turns image size, view size, rotation, flips and scale type
 * into the vertex and texture buffers the filter draws with.
 */
package com.tormero.photoeditor.model.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.model.effects.Rotation;
import com.tormero.photoeditor.model.effects.TexCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {
    private int                 viewWidth, viewHeight;
    private int                 imageWidth, imageHeight;
    private Rotation            rotation;
    private boolean             flipHorizontal;
    private boolean             flipVertical;
    /**
     * Threads waiting on this object are woken by onSurfaceChanged once the viewport and the
     * filter's size are set.
     */
    public final             Object                  lock              = new Object(); //锁对象
    /**
     * -1 means no texture; it is passed back into GlHelper.uploadBitmap on each upload and
     * restored by releaseTexture.
     */
    private int                     textureId         = -1;
    private SurfaceTexture          surfaceTexture    = null;
    private GlImageProcessor.ScaleType     scaleType         = GlImageProcessor.ScaleType.CENTER_INSIDE;
    private float                   backgroundRed     = 0;
    private float                   backgroundGreen   = 0;
    private float                   backgroundBlue    = 0;
    private Filter filter;

    /**
     * Filled by any thread under its own monitor and drained on the GL thread at the start of each
     * frame.
     */
    private final Queue<Runnable>   runOnDrawQueue;
    private final FloatBuffer       cubeBuffer, textureBuffer;

    private static final float      CUBE_VERTICES[]   = new float[]{
            -1.0f, -1.0f, // 0 left bottom
            1.0f, -1.0f, // 1 right bottom
            -1.0f, 1.0f, // 2 left top
            1.0f, 1.0f, // 3 right top
    };
    private final Queue<Runnable> runAfterDrawQueue;

    public ImageRenderer(Filter filter) {
        this.filter = filter;
        runOnDrawQueue = new LinkedList<>();
        runAfterDrawQueue = new LinkedList<>();

        // GLES20 attribute pointers read direct, native-order buffers at 4 bytes per float;
        // cubeBuffer starts as the full quad.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TexCoords.NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // Queues the first adjustImageScaling, which writes no buffers until an image size is
        // known.
        setRotationFlip(Rotation.NORMAL, false, false);
    }

    /**
     * Moves a texture edge inward by the crop margin: a nonzero coordinate becomes 1 - coord, a
     * zero one becomes coord.
     */
    private float flipCoord(float flip, float coord) {
        return flip != 0 ? 1.0f - coord : coord;
    }

    /**
     * The queue's monitor is held while tasks run, so runOnDraw callers block until the whole
     * queue has drained.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    private void adjustImageScaling() {
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        float outputWidth = viewWidth;
        float outputHeight = viewHeight;
        // A 90 or 270 degree rotation lays the image sideways, so the view's sides are swapped
        // before comparing.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = viewHeight;
            outputHeight = viewWidth;
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        // The image is scaled until it covers the output on both axes, and ratioWidth and
        // ratioHeight say how far each side overshoots. Example: view 1080x1920, image 1000x500,
        // NORMAL: ratioMax = max(1.08, 3.84) = 3.84, scaled size 3840x1920, ratioWidth ≈ 3.556,
        // ratioHeight = 1.
        float ratioMax = Math.max(ratio1, ratio2);

        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);
        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;
        float[] cube = CUBE_VERTICES;
        float[] textureCords = TexCoords.getRotation(rotation, flipHorizontal, flipVertical);

        // Cropping keeps the full quad and trims the texture: distHorizontal = (1 - 1/3.556) / 2 ≈
        // 0.359, so only 0.359 to 0.641 of the width is sampled, and distVertical is 0.
        if (scaleType == GlImageProcessor.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[] {
                    flipCoord(textureCords[0], distHorizontal), flipCoord(textureCords[1], distVertical),
                    flipCoord(textureCords[2], distHorizontal), flipCoord(textureCords[3], distVertical),
                    flipCoord(textureCords[4], distHorizontal), flipCoord(textureCords[5], distVertical),
                    flipCoord(textureCords[6], distHorizontal), flipCoord(textureCords[7], distVertical),
            };
        } else {
            // Otherwise the quad shrinks to show the whole image: x stays ±1 and y becomes
            // ±1/3.556 ≈ ±0.281, i.e. 1000x500 is drawn as 1080x540 within the 1920 rows.
            cube = new float[] {
                    CUBE_VERTICES[0] / ratioHeight, CUBE_VERTICES[1] / ratioWidth,
                    CUBE_VERTICES[2] / ratioHeight, CUBE_VERTICES[3] / ratioWidth,
                    CUBE_VERTICES[4] / ratioHeight, CUBE_VERTICES[5] / ratioWidth,
                    CUBE_VERTICES[6] / ratioHeight, CUBE_VERTICES[7] / ratioWidth,
            };
        }

        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Runs at the next frame; textureId is then -1 until setImage uploads again.
     */
    public void releaseTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
                textureId = -1;
            }
        });
    }

    /**
     * Only read by onSurfaceCreated, so a later call leaves the current surface's clear colour as
     * it is.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        backgroundRed = red;
        backgroundGreen = green;
        backgroundBlue = blue;
    }

    /**
     * A null bitmap is ignored; otherwise the work runs at the next frame, so the caller's bitmap
     * must stay usable until then.
     */
    public void setImage(final Bitmap image, final boolean recycleImage) {
        if (image == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap resizedBitmap = null;

                // 奇数宽度时补齐为偶数宽度
                if (image.getWidth() % 2 == 1) {
                    // An odd width gets a transparent column on the right: 1001x600 is uploaded as
                    // 1002x600.
                    resizedBitmap = Bitmap.createBitmap(image.getWidth() + 1, image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas can = new Canvas(resizedBitmap);
                    can.drawARGB(0x00, 0x00, 0x00, 0x00);
                    can.drawBitmap(image, 0, 0, null);
                }

                textureId = GlHelper.uploadBitmap((resizedBitmap != null) ? resizedBitmap :image, textureId, recycleImage);
                // The padded copy is always recycled here. The caller's bitmap is recycled only
                // when recycleImage asks for it: by uploadBitmap if it was uploaded itself, or
                // below once its size has been read.
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                // The recorded size is the caller's bitmap, 1001 wide in that example, so scaling
                // uses the unpadded width.
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                if (resizedBitmap != null && recycleImage) {
                    image.recycle();
                }
                adjustImageScaling();
            }
        });
    }

    /**
     * Runs at the next frame: the old filter is destroyed before the new one is initialised, bound
     * and sized; passing the filter already in use destroys and re-initialises it.
     */
    public void setFilter(final Filter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final Filter oldFilter = ImageRenderer.this.filter;
                ImageRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                ImageRenderer.this.filter.init();
                GLES20.glUseProgram(ImageRenderer.this.filter.getProgram());
                ImageRenderer.this.filter.onSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                adjustImageScaling();
            }
        });
    }

    public void setRotationFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Not queued; the new type applies at the next adjustImageScaling, from setImage, setRotation
     * or onSurfaceChanged.
     */
    public void setScaleType(GlImageProcessor.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.add(runnable);
        }
    }

    protected int getViewWidth() {
        return viewWidth;
    }

    protected int getViewHeight() {
        return viewHeight;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run after the clear and before the draw, so a queued texture, filter or
        // geometry change shows in this same frame.
        runAll(runOnDrawQueue);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
        runAll(runAfterDrawQueue);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The program is made current before onSizeChanged, so uniforms the filter sets there land
        // in its own program.
        GLES20.glUseProgram(filter.getProgram());
        filter.onSizeChanged(viewWidth, viewHeight);
        adjustImageScaling();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }
}
