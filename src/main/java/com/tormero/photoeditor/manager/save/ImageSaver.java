/*
 * Writes edited bitmaps to shared storage and describes the files it saved. saveBitmap stores one
 * bitmap as it is, and saveMultiFitPhotos first draws each MultiFit photo onto a square canvas,
 * then stores it. Both call buildMediaItem to name the file and fill a SaveRequest. They then open
 * a MediaStoreSaveTarget on Android 11 and later without full storage access, or a FileSaveTarget
 * otherwise, compress into its stream and call finish on the target. toContentValues turns a
 * SaveRequest into MediaStore columns using the same storage-access test, and toPhoto turns it
 * into a Photo entry.
 */
package com.tormero.photoeditor.manager.save;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.StringUtils;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.entity.MultiFitPhoto;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.model.glide.RotateTransform;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.ImageFileNameFormat;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageSaver {

    /**
     * Builds the MediaStore row for a request made by buildMediaItem. The mime_type column is read
     * from getDirectory, which buildMediaItem fills with the MIME string. Under scoped storage the
     * row gets relative_path from getMimeType, which holds the relative folder; otherwise it gets
     * the absolute file path as _data. Both dates are cut from milliseconds to whole seconds, so
     * 5500 ms becomes 5.
     */
    public static ContentValues toContentValues(SaveRequest item) {
        ContentValues values = new ContentValues();
        values.put("_display_name", item.getDisplayName());
        values.put("mime_type", item.getDirectory());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("date_added", Long.valueOf(item.getDateTaken() / 1000L));
        values.put("date_modified", Long.valueOf(item.getDateTaken() / 1000L));
        String key;
        String value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasFullStorageAccess()) {
            key = "relative_path";
            value = item.getMimeType();
        } else {
            key = "_data";
            value = item.getPath();
        }

        values.put(key, value);
        return values;
    }

    /**
     * Names the output file and fills a SaveRequest with its size, time, folder and path. The name
     * is the formatted current time, then "_" plus key when key is not blank, then "." plus the
     * extension. For example, key "3" with extension "png" gives the timestamp text followed by
     * "_3.png".
     */
    private static SaveRequest buildMediaItem(Context context, Bitmap bitmap, String directory, String extension, String key) {
        long currentTime = System.currentTimeMillis();
        String fileName;
        StringBuilder builder;
        if (StringUtils.isBlank(key)) {
            fileName = ImageFileNameFormat.createImageNameFormat().format(Long.valueOf(currentTime));
            builder = new StringBuilder();
        } else {
            fileName = ImageFileNameFormat.createImageNameFormat().format(Long.valueOf(currentTime)).concat("_" + key);
            builder = new StringBuilder();
        }

        fileName = fileName.concat(builder.append(".").append(extension).toString());
        String dir = directory;

        // A null directory falls back to the storage path from AppSettings.
        if (directory == null) {
            dir = AppSettings.getInstance().getStoragePath();
        }

        // Creates the folder, with any missing parents, so the absolute path built below points
        // into an existing directory.
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }

        String path = dir.concat("/" + fileName);
        SaveRequest item = new SaveRequest();
        item.setDisplayName(fileName);
        String mimeType;
        // Only the first two entries of PhotoPaths.IMAGE_EXTENSIONS map to "image/jpg"; every
        // other extension is recorded as "image/png". saveBitmap and saveMultiFitPhotos choose
        // JPEG or PNG compression with the same test.
        if (!extension.equals(PhotoPaths.IMAGE_EXTENSIONS[0]) && !extension.equals(PhotoPaths.IMAGE_EXTENSIONS[1])) {
            mimeType = "image/png";
        } else {
            mimeType = "image/jpg";
        }

        // The MIME string is stored through setDirectory, and toContentValues reads it back from
        // there as the mime_type column.
        item.setDirectory(mimeType);
        item.setWidth(bitmap.getWidth());
        item.setHeight(bitmap.getHeight());
        item.setDateTaken(currentTime);
        item.setAlbum(dir);
        item.setPath(path);
        // The relative folder is worked out only under scoped storage, which is the same condition
        // under which toContentValues reads it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasFullStorageAccess()) {
            item.setMimeType(getRelativePath(context, dir));
        }

        return item;
    }

    /**
     * Strips a storage root from an absolute folder to get the MediaStore relative path. With root
     * "/storage/emulated/0" and folder "/storage/emulated/0/Pictures/Edit", the result is
     * "Pictures/Edit". The loop does not stop at the first match, so the last matching root wins.
     * If no root matches, the folder falls back to the standard Pictures directory.
     */
    private static String getRelativePath(Context context, String directory) {
        Iterator<String> iterator = FileUtils.getStoragePaths(context).iterator();
        String relativePath = null;

        String root;
        while (iterator.hasNext()) {
            // The separator is appended before the prefix test, so a root only matches at a folder
            // boundary and the result has no leading slash.
            root = iterator.next() + File.separator;
            if (directory.startsWith(root)) {
                relativePath = directory.substring(root.length());
            }
        }

        directory = relativePath;
        if (relativePath == null) {
            directory = Environment.DIRECTORY_PICTURES;
        }

        return directory;
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String directory, String extension, SaveCallback callback) {
        // Without mounted external storage, the callback gets false and a null path, and no
        // request or file is created.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            callback.onSaveFinished(false, null);
            return;
        }

        SaveRequest request = buildMediaItem(context, bitmap, directory, extension, (String) null);
        SaveTarget target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasFullStorageAccess()) {
            target = new MediaStoreSaveTarget(request);
        } else {
            target = new FileSaveTarget(request);
        }

        boolean success = false;
        OutputStream stream = null;

        try {
            stream = target.openStream();
            if (stream != null) {
                Bitmap.CompressFormat format;
                if (!extension.equals(PhotoPaths.IMAGE_EXTENSIONS[0]) && !extension.equals(PhotoPaths.IMAGE_EXTENSIONS[1])) {
                    format = Bitmap.CompressFormat.PNG;
                } else {
                    format = Bitmap.CompressFormat.JPEG;
                }
                // PNG ignores the quality of 100; it applies to JPEG output only.
                bitmap.compress(format, 100, stream);
                success = true;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // finish runs whenever buildMediaItem returned, including when openStream gave null or
        // threw IOException, and it receives the stream together with the outcome flag.
        target.finish(stream, success);
        // The planned path is reported even when success is false.
        callback.onSaveFinished(success, request.getPath());
    }

    /**
     * Composes each MultiFit photo onto a square canvas of the export size and saves it. Each pass
     * draws, in order, the background, an optional shadow, the photo, an optional border and an
     * optional frame. Glide loads run through submit().get(), which blocks the calling thread
     * until the bitmap is ready. The listener receives the paths of the files actually written.
     */
    public static void saveMultiFitPhotos(MultiFitActivity activity,
                                          List<MultiFitPhoto> list,
                                          String outDirType,
                                          MultiFitConfigure configure,
                                          ScanListener listener) {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            listener.onScanResult(false, null);
            return;
        }

        ArrayList<String> result = new ArrayList();
        int maxSize = AppSettings.getInstance().getExportMaxSize();
        // Kept across iterations: a failed background load reuses the previous one
        Object background = null;

        for (int i = 0; i < list.size(); ++i) {
            MultiFitPhoto fitPhoto = list.get(i);

            String fileExtension = PhotoPaths.getFileExtension(fitPhoto.getPhoto().getData());
            // The output bitmap is square: for example, an export size of 2000 gives 2000×2000 for
            // every photo, whatever the photo's shape.
            Bitmap outputBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            // Formats other than IMAGE_EXTENSIONS[2] get a white base (-1 is opaque white as an
            // ARGB int); for that entry the canvas stays transparent under the background.
            if (!fileExtension.equals(PhotoPaths.IMAGE_EXTENSIONS[2])) {
                canvas.drawColor(-1);
            }

            // A shared background comes from the configure object. Otherwise each photo is
            // reloaded at 560×560 through RotateTransform with the configured blur progress and
            // used as its own backdrop.
            if (configure.isSameBg()) {
                background = configure.getBgObject();
            } else {
                try {
                    background = Glide.with(activity).asBitmap().override(560, 560).transform(new RotateTransform(configure.getImageBlurProgress())).load(fitPhoto.getRealPath()).submit().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A photo without a background is skipped entirely, so no file is written for it and
            // its index is missing from the names.
            if (background == null) {
                continue;
            }

            Bitmap imgBitmap = null;
            // The background may be a color int, a Drawable, a Shader or a Bitmap, and each one is
            // stretched or placed over the whole canvas. An object of any other type draws
            // nothing, but the photo is still composed and saved.
            if (background instanceof Integer) {
                canvas.drawColor(((Integer) background).intValue());
            } else if (background instanceof Drawable) {
                Drawable drawable = (Drawable) background;
                drawable.setBounds(0, 0, maxSize, maxSize);
                drawable.draw(canvas);
            } else if (background instanceof Shader) {
                Paint paint = new Paint(1);
                paint.setShader((Shader) background);
                canvas.drawRect(0.0F, 0.0F, (float) maxSize, (float) maxSize, paint);
            } else if (background instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) background, configure.getOutBgMatrix((Bitmap) background, maxSize, maxSize), null);

            }

            try {
                // The photo itself is loaded with its own transformation. If the load fails, the
                // photo is skipped at the null check below.
                imgBitmap = Glide.with(activity).asBitmap().load(fitPhoto.getRealPath()).override(maxSize / 2, 1).transform(fitPhoto.getTransformation()).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (imgBitmap == null) {
                continue;
            }
            // The matrix places the photo on the canvas, and mapping the photo's bounds through it
            // gives the on-canvas rectangle used for both the shadow and the border.
            Matrix matrix = configure.getOutBitmapMatrix(imgBitmap, maxSize, maxSize);
            RectF rect = new RectF(0.0F, 0.0F, (float) imgBitmap.getWidth(), (float) imgBitmap.getHeight());
            matrix.mapRect(rect);
            // The shadow is drawn before the photo so that it shows only around its edges. Opacity
            // is a percentage turned into alpha: 50 gives 50/100×255 = 127.5, cast to 127. The
            // shadow size is the blur radius.
            if (configure.getShadowSize() > 0 && configure.getShadowOpacity() > 0) {
                Paint shadowPaint = new Paint(1);
                shadowPaint.setColor(ColorUtils.setAlphaComponent(configure.getShadowColor(), (int) ((float) configure.getShadowOpacity() / 100.0F * 255.0F)));
                shadowPaint.setMaskFilter(new BlurMaskFilter((float) configure.getShadowSize(), BlurMaskFilter.Blur.SOLID));
                canvas.drawRect(rect, shadowPaint);
            }

            canvas.drawBitmap(imgBitmap, matrix, null);
            // Border width is a percentage of one twentieth of the export size, truncated to whole
            // pixels. An export size of 2000 with ratio 50 gives 2000/20×50/100 = 50 px. Insetting
            // by half the width keeps the centered stroke inside the photo rectangle.
            int bdrW = configure.getBorderWidthRatio();
            if (bdrW > 0) {
                float borderWidth = (float) ((int) ((float) maxSize / 20.0F * (float) bdrW / 100.0F));
                float halfWidth = borderWidth / 2.0F;
                rect.inset(halfWidth, halfWidth);
                Paint borderPaint = new Paint(1);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(configure.getBorderColor());
                borderPaint.setStrokeWidth(borderWidth);
                canvas.drawRect(rect, borderPaint);
            }

            // The frame is drawn last so it covers the photo and the border. A frame with a
            // non-zero color becomes a 24 dp stroke of that color around the whole canvas; any
            // other frame is loaded as a drawable.
            if (configure.getFrame() != null) {
                if (configure.getFrame().getColor() != 0) {
                    GradientDrawable colorFrame = new GradientDrawable();
                    colorFrame.setShape(GradientDrawable.RECTANGLE);
                    colorFrame.setStroke(DensityUtils.dp2px(activity, 24.0F), configure.getFrame().getColor());
                    colorFrame.setBounds(0, 0, maxSize, maxSize);
                    colorFrame.draw(canvas);
                } else {
                    Drawable frameDrawable = FrameHelper.loadFrameDrawable(activity, configure.getFrame());
                    int[] frameSize = FrameHelper.getFrameSize(activity, configure.getFrame());
                    // Lay the frame out at its own size, then scale the canvas so it fills the output
                    float scale;
                    // The left side is always 1, so the frame's height is used when the frame is
                    // taller than wide, and its width otherwise. For a 1000×1500 frame and an
                    // export size of 2000: the height 1500 is chosen, 1500/2000 = 0.75, the bounds
                    // become 1500, and the canvas is scaled by 1/0.75 so 1500 maps back to 2000.
                    if ((float) maxSize / (float) maxSize > (float) frameSize[0] / (float) frameSize[1]) {
                        scale = frameSize[1];
                    } else {
                        scale = frameSize[0];
                    }

                    scale /= maxSize;
                    int frameBounds = (int) ((float) maxSize * scale + 0.5F);
                    if (frameDrawable != null) {
                        frameDrawable.setBounds(0, 0, frameBounds, frameBounds);
                        canvas.save();
                        scale = 1.0F / scale;
                        canvas.scale(scale, scale);
                        frameDrawable.draw(canvas);
                        canvas.restore();
                    }

                }
            }

            // The loop index is passed as the name key, so files from one batch differ by their
            // "_i" suffix even when their time part matches.
            SaveRequest saveRequest = buildMediaItem(activity, outputBitmap, outDirType, fileExtension, String.valueOf(i));
            SaveTarget target;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasFullStorageAccess()) {
                target = new MediaStoreSaveTarget(saveRequest);
            } else {
                target = new FileSaveTarget(saveRequest);
            }

            boolean success = false;
            OutputStream stream = null;
            try {
                stream = target.openStream();
                if (stream != null) {
                    Bitmap.CompressFormat format;
                    if (!fileExtension.equals(PhotoPaths.IMAGE_EXTENSIONS[0])
                            && !fileExtension.equals(PhotoPaths.IMAGE_EXTENSIONS[1])) {
                        format = Bitmap.CompressFormat.PNG;
                    } else {
                        format = Bitmap.CompressFormat.JPEG;
                    }
                    outputBitmap.compress(format, 100, stream);
                    success = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            target.finish(stream, success);
            // Only successfully written files are collected, and a failed write does not stop the
            // rest of the batch.
            if (success) {
                result.add(saveRequest.getPath());
            }
            // Clearing the background here makes the next photo fetch or take its own background.
            background = null;

        }

        // The flag is true when at least one file was written; an empty input list gives false
        // with an empty result list.
        listener.onScanResult(result.size() != 0, result);
    }

    /**
     * Returns true when the app runs with legacy external storage or holds all-files access, in
     * which case files are written by absolute path. Every caller in this class first checks for
     * Android 11 or later, where both Environment methods exist.
     */
    public static boolean hasFullStorageAccess() {
        return Environment.isExternalStorageLegacy() || Environment.isExternalStorageManager();
    }

    /**
     * Turns a saved request into a Photo entry without querying MediaStore. Both the id and the
     * bucket id are hash codes of the lowercased path and folder, so the same path always yields
     * the same id. The bucket name is the last folder segment: "/sdcard/Pictures/Edit" gives
     * "Edit". The save time fills both the taken and modified fields.
     */
    public static Photo toPhoto(SaveRequest saveRequest) {
        Photo photo = new Photo();

        photo.setId(saveRequest.getPath().toLowerCase().hashCode());
        photo.setData(saveRequest.getPath());
        photo.setDateTaken(saveRequest.getDateTaken());
        photo.setLastModify(saveRequest.getDateTaken());
        photo.setBucketId(saveRequest.getAlbum().toLowerCase().hashCode());
        photo.setBucketName(new File(saveRequest.getAlbum()).getName());
        photo.setWidth(saveRequest.getWidth());
        photo.setHeight(saveRequest.getHeight());
        return photo;
    }
}
