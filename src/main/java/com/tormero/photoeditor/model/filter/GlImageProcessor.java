/*
 * Loads a photo from a file or URI on a background task and sizes it to the GL view. It shows the
 * photo through an ImageRenderer attached to a GLSurfaceView, and renders the current filter into
 * a new bitmap off screen. Loading samples and decodes the image, applies its stored rotation,
 * then scales and optionally crops it for the chosen ScaleType before handing it to setBitmap on
 * the UI thread. processBitmap first destroys the filter on the GL thread and blocks until that
 * finishes, then draws with a second renderer into an OffscreenRenderer and restores the on-screen
 * state. requestRender does nothing until setSurfaceView has been called.
 */
package com.tormero.photoeditor.model.filter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.OffscreenRenderer;
import com.tormero.photoeditor.model.effects.Rotation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GlImageProcessor {
    private final Context context;
    /**
     * Current source image. setBitmap uploads it only when the reference changes, and clear and
     * setScaleType both drop it.
     */
    private Bitmap bitmap;
    private final ImageRenderer renderer;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    /**
     * Shared with the on-screen renderer and also used as the monitor that processBitmap waits on.
     */
    private Filter filter;
    private GLSurfaceView surfaceView;

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP,
    }
    public GlImageProcessor(Context context) {
        if (!this.isGlEsSupported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        } else {
            this.context = context;
            this.filter = new Filter();
            this.renderer = new ImageRenderer(this.filter);
        }
    }

    private boolean isGlEsSupported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // The major version sits in the upper 16 bits, so 0x20000 means OpenGL ES 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    private int getImageWidth() {
        // Uses the view width once the renderer reports a nonzero value; otherwise the bitmap
        // width, otherwise the screen width.
        return this.renderer != null && this.renderer.getViewWidth() != 0 ? this.renderer.getViewWidth() : (this.bitmap != null ? this.bitmap.getWidth() : ScreenUtils.getScreenWidth(context));
    }

    private int getImageHeight() {
        return this.renderer != null && this.renderer.getViewHeight() != 0 ? this.renderer.getViewHeight() : (this.bitmap != null ? this.bitmap.getHeight() : ScreenUtils.getScreenHeight(context));
    }

    public void requestRender() {
        if (this.surfaceView != null) {
            this.surfaceView.requestRender();
        }
    }

    public void setColorParams(float blue, float red, float green) {
        this.renderer.setBackgroundColor(blue, red, green);
    }

    public void setBitmap(Bitmap bitmap) {
        // The identity check avoids re-uploading the same bitmap, so passing null when the field
        // is already null does nothing.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            this.renderer.setImage(bitmap, false);
        }
    }

    public void loadUri(Uri uri) {
        (new UriLoadTask(this, uri)).execute(new Void[0]);
    }

    public void setSurfaceView(final GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        // Requests an ES 2.0 context with 8 bits per RGBA channel, a 16-bit depth buffer and no
        // stencil buffer.
        this.surfaceView.setEGLContextClientVersion(2);
        this.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.surfaceView.setRenderer(this.renderer);
        // Frames are drawn only on requestRender, which is why each state change in this class is
        // followed by one.
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.surfaceView.requestRender();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        this.renderer.setFilter(filter);
    }

    public void setFlipMode(Rotation rotate) {
        this.renderer.setRotation(rotate);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        this.renderer.setScaleType(scaleType);
        // The texture and bitmap are dropped, so the image has to be loaded again to be sized for
        // the new scale type.
        this.renderer.releaseTexture();
        this.bitmap = null;
        this.requestRender();
    }

    public void loadFile(File file) {
        (new GlImageProcessor.FileLoadTask(this, file)).execute(new Void[0]);
    }

    public Bitmap processBitmap(final Bitmap bitmap) {
        if (this.surfaceView != null) {
            // The caller must not be the GL thread, because it blocks below until the GL thread
            // runs the queued runnable.
            this.renderer.releaseTexture();
            // release the filter on the GL thread and wait until it is done
            this.renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    synchronized(GlImageProcessor.this.filter) {
                        GlImageProcessor.this.filter.destroy();
                        GlImageProcessor.this.filter.notify();
                    }

                }
            });
            // The runnable is queued before this lock is taken, and the render is requested while
            // the lock is held. The GL thread's notify therefore cannot fire until wait has
            // released the monitor.
            synchronized(this.filter) {
                this.requestRender();

                try {
                    this.filter.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // For null or recycled input, null is returned. When a surface view is set, the on-screen
        // texture and the filter have already been released by this point.
        if (bitmap != null && !bitmap.isRecycled()) {
            ImageRenderer renderer = new ImageRenderer(this.filter);
            // Only the horizontal and vertical flips carry over; rotation is reset to NORMAL for
            // the off-screen pass.
            renderer.setRotationFlip(Rotation.NORMAL, this.renderer.isFlipHorizontal(), this.renderer.isFlipVertical());
            renderer.setScaleType(this.scaleType);
            OffscreenRenderer offscreenRenderer = new OffscreenRenderer(bitmap.getWidth(), bitmap.getHeight());
            offscreenRenderer.setRenderer(renderer);
            renderer.setImage(bitmap, false);
            Bitmap result = offscreenRenderer.captureFrame();
            // The filter is destroyed again after the capture, then handed back to the on-screen
            // renderer, which re-uploads the current bitmap.
            this.filter.destroy();
            renderer.releaseTexture();
            offscreenRenderer.release();
            this.renderer.setFilter(this.filter);
            if (this.bitmap != null) {
                this.renderer.setImage(this.bitmap, false);
            }

            this.requestRender();
            return result;
        } else {
            return null;
        }
    }

    public void clear() {
        this.renderer.releaseTexture();
        this.bitmap = null;
        this.requestRender();
    }

    public Bitmap processCurrent() {
        return this.processBitmap(this.bitmap);
    }

    /** The same as processCurrent. */
    public Bitmap getBitmapWithFilterApplied() {
        return processCurrent();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Decodes on a background thread and delivers the result on the UI thread. Subclasses supply
     * the byte source and the stored orientation.
     */
    private abstract class BitmapLoadTask extends AsyncTask {
        private int targetWidth;
        private int targetHeight;
        private final GlImageProcessor owner;

        public BitmapLoadTask(GlImageProcessor owner) {
            this.owner = owner;
        }

        private boolean needsScale(boolean widthGreater, boolean heightGreater) {
            // CENTER_CROP keeps shrinking only while both sides exceed the target, so the image
            // still covers it. CENTER_INSIDE keeps shrinking while either side does.
            return GlImageProcessor.this.scaleType == ScaleType.CENTER_CROP ? widthGreater && heightGreater : widthGreater || heightGreater;
        }

        private int[] computeTargetSize(int width, int height) {
            float hRatio = width / (float) targetWidth;
            float vRatio = height / (float) targetHeight;
            float scaledWidth;
            float scaledHeight;

            // CENTER_INSIDE fits the relatively longer side and CENTER_CROP the shorter one. For
            // 2000x1000 into 1000x1000, hRatio is 2 and vRatio is 1, giving 1000x500 for
            // CENTER_INSIDE and 2000x1000 for CENTER_CROP.
            if ((GlImageProcessor.this.scaleType == ScaleType.CENTER_CROP ? hRatio > vRatio : hRatio < vRatio)) {
                scaledHeight = targetHeight;
                scaledWidth = scaledHeight / height * width;
            } else {
                scaledWidth = targetWidth;
                scaledHeight = scaledWidth / width * height;
            }

            return new int[]{Math.round(scaledWidth), Math.round(scaledHeight)};
        }

        private Bitmap decodeSampled() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight.
            options.inJustDecodeBounds = true;
            this.decodeBitmap(options);
            int inSampleSize = 1;

            // For 4000x3000 into 1000x1000 under CENTER_INSIDE, the loop stops at 4, where neither
            // side exceeds the target.
            while (needsScale(options.outWidth / inSampleSize > targetWidth, options.outHeight / inSampleSize > targetHeight)) {
                inSampleSize++;
            }

            // Stepping back one keeps the decoded image at least as large as the target on the
            // deciding side; in that example 3 gives about 1333x1000. An image already within the
            // target gives 0, which is clamped to 1.
            --inSampleSize;
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            // RGB_565 uses 16 bits per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inTempStorage = new byte[32768];
            Bitmap bitmap = this.decodeBitmap(options);
            // Rotation comes before scaling, so the target size is computed from the upright
            // dimensions.
            return bitmap == null ? null : this.scaleAndCrop(this.applyExifRotation(bitmap));
        }

        private Bitmap scaleAndCrop(Bitmap bitmap) {
            int[] desired = this.computeTargetSize(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desired[0], desired[1], true);
            // The source is recycled only when a different bitmap came back.
            if (scaled != bitmap) {
                bitmap.recycle();
                System.gc();
                bitmap = scaled;
            }

            if (GlImageProcessor.this.scaleType == ScaleType.CENTER_CROP) {
                int xOffset = desired[0] - targetWidth;
                int yOffset = desired[1] - targetHeight;
                // The crop is centred: for 2000x1000 into 1000x1000 the offset is 1000, so the
                // crop starts at x 500 and is 1000 wide.
                Bitmap cropped = Bitmap.createBitmap(bitmap, xOffset / 2, yOffset / 2, desired[0] - xOffset, desired[1] - yOffset);
                if (cropped != bitmap) {
                    bitmap.recycle();
                    bitmap = cropped;
                }
            }

            return bitmap;
        }

        private Bitmap applyExifRotation(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            try {
                int rotationDegrees = this.readOrientation();
                if (rotationDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotationDegrees);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected abstract int readOrientation() throws IOException;

        protected abstract Bitmap decodeBitmap(BitmapFactory.Options options);

        protected Bitmap decode(Void... params) {
            // give the renderer a chance to report its size first
            if (GlImageProcessor.this.renderer != null && GlImageProcessor.this.renderer.getViewWidth() == 0) {
                try {
                    synchronized(GlImageProcessor.this.renderer.lock) {
                        // Waits up to 3 seconds, or until notified, so the target size can come
                        // from the view instead of the fallbacks in getImageWidth.
                        GlImageProcessor.this.renderer.lock.wait(3000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            this.targetWidth = GlImageProcessor.this.getImageWidth();
            this.targetHeight = GlImageProcessor.this.getImageHeight();
            return this.decodeSampled();
        }

        protected void deliver(Bitmap result) {
            super.onPostExecute(result);
            // clear sets the field to null first, so setBitmap's identity check always passes for
            // a non-null result.
            this.owner.clear();
            this.owner.setBitmap(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.decode((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.deliver((Bitmap) result);
        }
    }

    private class FileLoadTask extends BitmapLoadTask {
        private final File file;

        public FileLoadTask(GlImageProcessor owner, File file) {
            super(owner);
            this.file = file;
        }

        @Override
        protected int readOrientation() throws IOException {
            ExifInterface exif = new ExifInterface(this.file.getAbsolutePath());
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; flipped, transposed, normal and
            // missing tags all give 0.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) {
            return BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
        }
    }

    private class UriLoadTask extends BitmapLoadTask {
        private final Uri uri;

        public UriLoadTask(GlImageProcessor owner, Uri uri) {
            super(owner);
            this.uri = uri;
        }

        @Override
        protected int readOrientation() {
            Cursor cursor = null;
            int orientation = 0;
            try {
                cursor = GlImageProcessor.this.context.getContentResolver().query(this.uri, new String[]{"orientation"}, (String) null, (String[]) null, (String) null);
                if (cursor != null) {
                    // The stored orientation is used only when the query returns exactly one row.
                    // Otherwise, or on error, it stays 0.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        orientation = cursor.getInt(0);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                orientation = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return orientation;
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) {
            try {
                InputStream is;
                // Web schemes open a URL stream, and all other schemes go through the content
                // resolver. decodeBitmap runs twice per load, so the source is opened twice.
                if (!this.uri.getScheme().startsWith("http") && !this.uri.getScheme().startsWith("https")) {
                    is = GlImageProcessor.this.context.getContentResolver().openInputStream(this.uri);
                } else {
                    is = (new URL(this.uri.toString())).openStream();
                }

                try {
                    return BitmapFactory.decodeStream(is, null, options);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including opening the stream, yields null, and decodeSampled then
                // returns null too.
                e.printStackTrace();
                return null;
            }
        }
    }
}
