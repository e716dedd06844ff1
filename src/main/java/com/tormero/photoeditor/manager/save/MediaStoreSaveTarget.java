/*
 * Saves an image by first inserting a MediaStore row, then writing into the content URI that the
 * insert returns. It picks the images collection of a secondary volume when the target path lies
 * outside the primary storage root. openStream creates the row and the stream. finish closes the
 * stream, then either records the photo in the app repository or deletes the row. savedUri links
 * the two calls, so finish must run on the same instance after openStream.
 */
package com.tormero.photoeditor.manager.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class MediaStoreSaveTarget implements SaveTarget {
    private Context context;

    private SaveRequest request;
    private Uri savedUri;

    public MediaStoreSaveTarget(SaveRequest request) {
        this.request = request;
        context = ActivityTracker.getInstance().getApplication();
    }

    /**
     * Any volume name containing "primary" becomes the primary; every other name overwrites the
     * secondary, so with several secondary volumes the last one listed wins. Example: volumes
     * {"external_primary", "1234-5678"} and path "/storage/1234-5678/DCIM/a.jpg" select the
     * "1234-5678" images URI. With no secondary volume, the primary collection is used even for an
     * off-primary path. getExternalVolumeNames needs API 29.
     */
    private Uri resolveContentUri(Context context, String path) {
        Iterable<String> volumes = MediaStore.getExternalVolumeNames(context);
        String primartVolumeName = null;
        String secondartVolumeName = null;
        for (String volumeName : volumes) {
            if (volumeName.contains("primary")) {
                primartVolumeName = volumeName;
            } else {
                secondartVolumeName = volumeName;
            }
        }

        Uri uri;
        if (isOnSecondaryVolume(context, path) && secondartVolumeName != null) {
            uri = MediaStore.Images.Media.getContentUri(secondartVolumeName);
        } else {
            uri = MediaStore.Images.Media.getContentUri(primartVolumeName);
        }
        return uri;
    }

    /**
     * Treats the first entry of getStoragePaths as the primary root. Any path not starting with
     * that prefix counts as secondary.
     */
    private boolean isOnSecondaryVolume(Context context, String path) {
        List<String> storageRoots = FileUtils.getStoragePaths(context);
        String primaryRoot = storageRoots.get(0);
        return !path.startsWith(primaryRoot);
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        ContentValues values = ImageSaver.toContentValues(request);
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = resolveContentUri(context, request.getPath());
        // The insert may return null. openStream then returns null, and finish only closes the
        // stream.
        savedUri = resolver.insert(contentUri, values);
        if (savedUri != null) {
            return resolver.openOutputStream(savedUri);
        }
        return null;
    }

    @Override
    public void finish(OutputStream stream, boolean success) {
        IoUtils.close(stream);
        // On failure, the inserted row is deleted so no empty image entry stays in MediaStore.
        if (savedUri != null) {
            if (success) {
                Photo photo = ImageSaver.toPhoto(request);
                PhotoEditorManager.getRepository().insertPhoto(photo);
            } else {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(savedUri, null, null);
            }
        }
    }
}
