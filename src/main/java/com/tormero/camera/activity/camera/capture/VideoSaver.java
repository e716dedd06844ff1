/*
 * Saves a copy of an existing video, given as an ImageEntity, under a new timestamped path as a
 * capture. start() marks the capture as taking, notifies the start and runs the copy on a
 * background executor. After a successful copy it builds a new entity, registers it with the media
 * store, the gallery repository and the media scanner, and replaces source with it. The task
 * always clears taking and notifies the end, and saved records whether the copy succeeded; frames
 * and stop requests are ignored.
 */
package com.tormero.camera.activity.camera.capture;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.VersionUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.event.MainThreadBus;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.EntityUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoSaver extends BaseCapture {
    /**
     * Written on the background thread and read by hasResult; true only after a complete
     * successful save.
     */
    private boolean saved;
    /**
     * Holds the video to copy until a successful save replaces it with the new entity, so
     * getImageEntity returns the copy.
     */
    private ImageEntity source;

    public VideoSaver(ImageEntity image) {
        source = image;
    }

    @Override
    public void start() {
        // Prevents overlapping saves; taking is cleared only when the background task finishes.
        if (taking) {
            return;
        }
        taking = true;
        notifyStarted();
        // The same timestamp names the file and, before Android 11, fills DATE_TAKEN.
        long time = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = formatter.format(time);
        String path = buildPath("Video_" + date, false);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugFlags.DEBUG) {
                    Log.e("VideoSaver", "copy: source :" + source.getPath());
                    Log.e("VideoSaver", "copy: dst :" + path);
                }
                saved = false;
                // On copy failure no entity is built, saved stays false, and only the end
                // notification follows.
                if(CameraStorage.copyFile(source.getPath(), path, false)){
                    imageEntity = EntityUtil.createEntity(path, source.getType(),
                            source.getWidth(), source.getHeight(), source.getDuration());
                    imageEntity.setLatitude(source.getLatitude());
                    imageEntity.setLongitude(source.getLongitude());
                    Application application = ActivityTracker.getInstance().getApplication();

                    if (VersionUtil.isAndroid11OrLater()){
                        imageEntity.setId(MediaManager.getMediaId(application, path));
                        MediaScannerConnection.scanFile(ActivityTracker.getInstance().getApplication(), new String[]{path},
                                null, null);
                    }else {
                        // The row reuses the source's size and duration, since the copy has the
                        // same content.
                        ContentValues values = new ContentValues(8);
                        String title = FileUtils.getFileName(path);
                        values.put(MediaStore.Video.Media.TITLE, title);
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
                        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        values.put(MediaStore.Video.Media.DATA, path);
                        values.put(MediaStore.Video.Media.WIDTH, source.getWidth());
                        values.put(MediaStore.Video.Media.HEIGHT, source.getHeight());
                        values.put(MediaStore.Video.Media.DURATION, source.getDuration());

                        Uri uri = application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            imageEntity.setId(ContentUris.parseId(uri));
                        }
                    }
                    source = imageEntity;

                    List<ImageEntity> list = new ArrayList<>(1);
                    list.add(imageEntity);
                    ImageRepository.getInstance().insertImages(list, false, true);
                    MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
                    // This broadcast is sent on every version, in addition to the scanner call on
                    // Android 11 and later.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(imageEntity.getPath());
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    ActivityTracker.getInstance().getApplication().sendBroadcast(mediaScanIntent);
                    saved = true;
                }
                // Runs whether or not the copy succeeded, so listeners always get the end
                // notification.
                taking = false;
                notifyEnded();
            }
        });
    }

    @Override
    protected void takeFrame(int texture, float[] data, float[] transform, int width, int height) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isImage() {
        return false;
    }

    @Override
    public boolean hasResult() {
        return saved;
    }

    @Override
    public ImageEntity getImageEntity() {
        return source;
    }
}
