/*
 * Saves an image to a real file path, then registers it. On success it adds the photo to the app
 * repository and to MediaStore, and falls back to a media scan when the MediaStore insert yields
 * no URI. On failure it removes the partial file. Callers call openStream, write to the stream,
 * then pass that same stream to finish. Below Android 11, paths on a non-primary storage root are
 * written and deleted through SdCardSaveHelper's document tree instead of java.io.
 */
package com.tormero.photoeditor.manager.save;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileSaveTarget implements SaveTarget {
    /**
     * Holds the application context from ActivityTracker, not an activity.
     */
    private Context context;
    private SaveRequest request;
    /**
     * Set only in finish. It stays null when the insert throws or returns null, and that null is
     * what triggers the media scan.
     */
    private Uri savedUri;

    public FileSaveTarget(SaveRequest request) {
        this.request = request;
        context = ActivityTracker.getInstance().getApplication();
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        File file = new File(request.getPath());
        // On API 29 with a path under an SD-card root, the write goes through SAF. On API 30 and
        // above, or for a path on primary storage, the bytes go to a FileOutputStream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && SdCardSaveHelper.isInExternalRoot(context, file)) {
            // 先通过SAF创建对应的document，再打开输出流
            SdCardSaveHelper.hasDocumentAccess(context, file);
            // The preceding hasDocumentAccess call builds any missing folders and the file
            // document in the tree. openOutputStream then finds that document, and returns null
            // when none can be built.
            return SdCardSaveHelper.openOutputStream(context, file);
        }
        FileUtils.prepareFile(request.getPath(), true);
        return new FileOutputStream(request.getPath());
    }

    @Override
    public void finish(OutputStream stream, boolean success) {
        // Closes the stream first, so the bytes are flushed before the file is indexed or deleted.
        IoUtils.close(stream);
        if (success) {
            Photo photo = ImageSaver.toPhoto(request);
            PhotoEditorManager.getRepository().insertPhoto(photo);
            try {
                ContentValues values = ImageSaver.toContentValues(request);
                // A MediaStore failure is only printed, so it does not turn a completed save into
                // a failure.
                savedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (savedUri == null) {
                // 扫描图片到相册
                MediaScannerConnection.scanFile(context, new String[]{request.getPath()}, null, null);
            }
        } else {
            File file = new File(request.getPath());
            // Uses the same test as openStream, so cleanup goes through the same API that created
            // the file.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && SdCardSaveHelper.isInExternalRoot(context, file)) {
                SdCardSaveHelper.deleteDocument(context, file);
            } else {
                FileUtils.delete(file);
            }
        }
    }

}
