/*
 * Re-renders an existing gallery image and saves that frame as a new JPEG. takeFrame requests one
 * texture capture and disarms, and the bitmap callback saves the result and posts the end event.
 * Saving compresses the bitmap at quality 100 and adds model and manufacturer EXIF entries. It
 * writes the file under camera storage, registers it with the media store, adds it to the image
 * repository and posts an event on the main-thread bus. The saved flag, not the entity, reports
 * success, and a successful save replaces the source entity with the new one.
 */
package com.tormero.camera.activity.camera.capture;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.VersionUtil;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.model.storage.exif.DataWriter;
import com.tormero.camera.model.storage.exif.ExifEntry;
import com.tormero.event.MainThreadBus;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoCapture extends BaseCapture
{
    /**
     * Set to true only when a save reaches its end without throwing.
     */
    private boolean saved;
    /**
     * Supplies orientation, location and rotation for the saved entity; a successful save replaces
     * it, so a second save copies these from the first result.
     */
    private ImageEntity sourceEntity;

    public PhotoCapture(ImageEntity sourceEntity)
    {
        this.sourceEntity = sourceEntity;
    }

    @Override
    public boolean isImage()
    {
        return true;
    }

    @Override
    public boolean hasResult()
    {
        return saved;
    }

    @Override
    public ImageEntity getImageEntity()
    {
        // Returns the source until a save succeeds, and after that the saved entity; this is why
        // hasResult is based on saved.
        return sourceEntity;
    }

    @Override
    public void takeFrame(int textureId, float[] textureMatrix, float[] vertexMatrix, int texWidth, int texHeight)
    {
        // No horizontal flip is requested here, so the mirror field does not affect this capture.
        TextureCapture.captureFrame(new TextureCapture.CaptureRequest()
                .setTextureId(textureId)
                .setTextureCoords(textureMatrix)
                .setVertexCoords(vertexMatrix)
                .setWidth(texWidth)
                .setHeight(texHeight)
                .setDirectCallback(true)
                .setCallback(this::processBitmap));

        // One frame per start: taking is cleared right after the request, so onFrame skips later
        // frames.
        if (taking)
        {
            synchronized (lock)
            {
                taking = false;
            }
        }
    }

    private void processBitmap(Bitmap bitmap)
    {
        saveBitmap(bitmap);
        // The end event is posted whether or not the save succeeded; hasResult tells the two
        // apart.
        notifyEnded();
    }

    public byte[] toJpegBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is recycled after compression, so callers must not use it once this returns.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bitmap.recycle();
        return bos.toByteArray();
    }

    private void saveBitmap(Bitmap finalBmp)
    {
        try
        {
            // Reset first, so a failed save reports no result even after an earlier success.
            saved = false;
            int w = finalBmp.getWidth();
            int h = finalBmp.getHeight();

            long timestamp = System.currentTimeMillis();
            // The name is the literal IMG prefix plus the current time to the second; buildPath
            // with temp false puts it under the storage path with .jpg.
            String tempName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(timestamp));
            String filePath = buildPath(tempName, false);

            // finalBmp is recycled by this call, which is why w and h are read before it.
            byte[] bitmapBytes = toJpegBytes(finalBmp);

            if (DebugFlags.enabled)
            {
                Log.e("PhotoTaken", "saveBitmap: finalBmp " + (finalBmp == null ? "is null" : " not null"));
                Log.e("PhotoTaken", "saveBitmap: filepath: " + filePath);
            }

            // The EXIF writer starts from the same encoded bytes that writeData receives.
            DataWriter dataWriter = new DataWriter();
            dataWriter.setJpegData(bitmapBytes);

            ExifEntry modelEntry = dataWriter.addEntry(DataWriter.TAG_MODEL, Build.MODEL);
            ExifEntry makerEntry = dataWriter.addEntry(DataWriter.TAG_MANUFACTURER, Build.MANUFACTURER);
            if (modelEntry != null)
            {
                dataWriter.addEntry(modelEntry);
            }
            if (makerEntry != null)
            {
                dataWriter.addEntry(makerEntry);
            }

            // 写入文件及EXIF信息
            CameraStorage.writeData(filePath, bitmapBytes, dataWriter);

            // Built from the written path and the size read before recycling; orientation,
            // location and rotation come from the source entity, not from this capture's own
            // fields.
            imageEntity = FileUtils.createImageEntity(filePath, 1, w, h, 0L);
            imageEntity.setOrientation(sourceEntity.getOrientation());
            imageEntity.setLocation(sourceEntity.getLocation());
            imageEntity.setRotation(sourceEntity.getRotation());

            Application app = ActivityTracker.getInstance().getApplication();

            // On Android 11 and later, the id comes from MediaManager and the file is passed to
            // the media scanner. Older versions insert a MediaStore row with title, name, date,
            // type, path and size, and take the id from the returned URI; a null URI leaves the id
            // as it was.
            if (VersionUtil.isAndroid11OrLater())
            {
                imageEntity.setId(MediaManager.getMediaId(app, filePath));
                MediaScannerConnection.scanFile(ActivityTracker.getInstance().getApplication(), new String[]{filePath}, null, null);
            }
            else
            {
                ContentValues values = new ContentValues(7);
                values.put(MediaStore.Images.Media.TITLE, tempName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, tempName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, filePath);
                values.put(MediaStore.Images.Media.WIDTH, w);
                values.put(MediaStore.Images.Media.HEIGHT, h);
                ContentResolver resolver = app.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null)
                {
                    imageEntity.setId(ContentUris.parseId(uri));
                }
            }

            sourceEntity = imageEntity;

            if (DebugFlags.enabled)
            {
                Log.e("PhotoTaken", "mImageEntity: " + imageEntity);
            }
            List<ImageEntity> data = new ArrayList<>(1);
            data.add(imageEntity);

            // The single new entity goes into the repository, then index 0 is posted on the
            // main-thread bus.
            ImageRepository.getInstance().addEntities(data, false, false);

            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));

            saved = true;
        }
        catch (Exception | Error e)
        {
            // Error is caught as well as Exception, so an OutOfMemoryError during compression is
            // logged rather than thrown; saved then stays false.
            DebugFlags.logException("PhotoTaken", e);
        }
    }
}
