/*
 * Records the camera's rendered frames into a video file. The first frame given to takeFrame
 * creates a recorder sized from that frame and attaches a SurfaceEncoder and a second faceunity
 * component, both sharing one RecordListener. Frames reach the video encoder only after both
 * components have reported through that listener, and each frame advances the elapsed time and
 * progress until maxDuration is passed. stop() hands the recorder off, and once both components
 * report again, releaseResources checks the clip length, may copy the file, and registers it with
 * the media store and the gallery repository. The stopping flag blocks new starts until that
 * finalization ends.
 */
package com.tormero.camera.activity.camera.capture;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.provider.MediaStore;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.ToastUtils;
import com.lb.library.VersionUtil;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.event.MainThreadBus;
import com.tormero.face.camera.SurfaceEncoder;
import com.tormero.face.util.SoundPlayer;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.EntityUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VideoRecorder extends BaseCapture {
    /**
     * Limit in milliseconds; prepare() overwrites it from the shooting_duration_1 preference, so
     * this 30 s value is only a default.
     */
    private int maxDuration = 30 * 1000;
    /**
     * Clips whose elapsedTime is below this (1 s) are dropped in releaseResources with a too-short
     * toast.
     */
    private final int minDuration = 1000;
    private int videoWidth;
    private int videoHeight;
    private String videoPath;
    private com.faceunity.a.j.b.a.d recorder;
    private com.faceunity.a.j.b.a.e videoEncoder;
    /**
     * Set by stop() when a recorder is handed off and cleared only in onEncoderStopped; while
     * true, start() is ignored and takeFrame sends no frames.
     */
    private boolean stopping;
    /**
     * Wall-clock time of the first frame sent to the encoder; 0 means none has been sent yet in
     * this recording.
     */
    private long startTime;
    /**
     * Milliseconds since startTime, updated per frame and read by releaseResources for the
     * minimum-length check and the stored duration.
     */
    private long elapsedTime;

    /**
     * Also sets videoWidth and videoHeight as a side effect; on any exception it clears videoPath
     * and returns null, and takeFrame answers that by calling stop().
     */
    private com.faceunity.a.j.b.a.d createRecorder(int width, int height) {
        if (DebugFlags.DEBUG)
            Log.e("VideoRecord", "createMediaMuxer");
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            long time = System.currentTimeMillis();
            String date = formatter.format(time);
            // The recording is written to the path built with true; releaseResources later copies
            // it to a path built with false when auto-save is on.
            String path = buildPath("Video_" + date, true);
            FileUtils.prepareFile(path, true);
            com.faceunity.a.j.b.a.d recorder = new com.faceunity.a.j.b.a.d(path);
            setMuxerLocation(recorder, location, orientation);

            Point maxVideoSize = CodecUtils.getPreferredVideoSize();
            if (DebugFlags.DEBUG)
                Log.e("camdev", "createMediaMuxer maxVideoSize:" + maxVideoSize);
            videoWidth = width;
            videoHeight = height;
            // Scale is the larger of the two size ratios, so both sides fit while the aspect ratio
            // is kept; e.g. 2160x3840 against a preferred 1080x1920 gives scale 2 and 1080x1920,
            // while frames already within bounds give scale ≤ 1 and stay as they are.
            float scale = Math.max(videoWidth / (float) maxVideoSize.x, videoHeight / (float) maxVideoSize.y);
            if (scale > 1) {
                videoWidth = (int) (videoWidth / scale);
                videoHeight = (int) (videoHeight / scale);
            }
            // Round down to even dimensions
            videoWidth = (videoWidth >> 1) << 1;
            // The shift clears the lowest bit, e.g. 1081 becomes 1080.
            videoHeight = (videoHeight >> 1) << 1;
            if (DebugFlags.DEBUG)
                Log.e("camdev", "createMediaMuxer mVideoWidth:" + videoWidth + " mVideoHeight:" + videoHeight);

            // One listener serves both components, so its latches each wait for two callbacks
            // before acting.
            RecordListener recordListener = new RecordListener();
            // The constructed objects are not kept here; the video encoder is reached only through
            // the listener callbacks.
            new SurfaceEncoder(recorder, recordListener, videoWidth, videoHeight);
            new com.faceunity.a.j.b.a.a_2(recorder, recordListener);

            recorder.a();
            recorder.b();
            // videoPath is set only after every step succeeded, so releaseResources sees null if
            // setup failed.
            videoPath = path;
            return recorder;
        } catch (Exception e) {
            DebugFlags.w("VideoRecord", e);
            videoPath = null;
            return null;
        }
    }

    /**
     * Finds the first declared field of type MediaMuxer on the recorder and sets the geotag and
     * orientation hint on it, using the class's location field and 0,0 when that is null.
     * MediaMuxer accepts these only before its start(), so createRecorder calls this right after
     * constructing the recorder. Any exception is logged and recording goes on without the tags.
     */
    private void setMuxerLocation(com.faceunity.a.j.b.a.d recorder, Location location, int orientation) {
        try {
            // Look up the wrapper's MediaMuxer field via reflection
            for (Field field : recorder.getClass().getDeclaredFields()) {
                if (field.getType() == MediaMuxer.class) {
                    field.setAccessible(true);
                    MediaMuxer muxer = (MediaMuxer) field.get(recorder);
                    float latitude = 0;
                    float longitude = 0;
                    if (this.location != null) {
                        latitude = (float) this.location.getLatitude();
                        longitude = (float) this.location.getLongitude();
                    }
                    muxer.setLocation(latitude, longitude);
                    muxer.setOrientationHint(orientation);
                    break;
                }
            }
        } catch (Exception e) {
            DebugFlags.w(getClass().getSimpleName(), e);
        }
    }

    /**
     * Called once both components have reported stopping: dropping the encoder stops frame
     * feeding, and stopping is cleared last so a new start() is accepted only after the clip is
     * finalized.
     */
    private void onEncoderStopped(com.faceunity.a.j.b.a.e videoEncoder) {
        this.videoEncoder = null;
        releaseResources();
        notifyEnded();
        stopping = false;
    }

    /**
     * Called once both components are prepared; a non-null encoder is what lets takeFrame begin
     * sending frames.
     */
    private void setEncoder(com.faceunity.a.j.b.a.e videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    @Override
    public void start() {
        // A start during shutdown is ignored because the previous clip has not yet been finalized.
        if (stopping) {
            return;
        }
        super.start();
    }

    @Override
    public void takeFrame(int texture, float[] data, float[] transform, int width, int height) {
        // The recorder is created lazily on the first frame because its size comes from the frame
        // dimensions.
        if(recorder == null) {
            com.faceunity.a.j.b.a.d recorder = createRecorder(width, height);
            if (recorder != null) {
                startTime = 0;
                elapsedTime = 0;
                imageEntity = null;
                this.recorder = recorder;
            } else {
                // With no recorder, stop() takes its second branch and ends an in-progress
                // capture; since elapsedTime is 0, releaseResources shows the too-short toast.
                stop();
            }
        }
        if (DebugFlags.DEBUG)
            Log.e("VideoRecord", "doDrawFrame:mStopping: " + stopping + " mVideoEncoder:" + (videoEncoder == null));
        // Frames that arrive before both components are prepared, or after stop(), are dropped.
        if (!stopping && videoEncoder != null) {
            videoEncoder.a(texture, transform, data);
            long timestamps = System.currentTimeMillis();
            // The first encoded frame sets startTime and counts as 0 ms; e.g. a frame 31000 ms
            // later with maxDuration 30000 posts 30000 as progress and calls stop().
            if (startTime == 0) {
                startTime = timestamps;
                elapsedTime = 0;
            } else {
                elapsedTime = timestamps - startTime;
            }
            if (DebugFlags.DEBUG)
                Log.e("VideoRecord", "doDrawFrame: " + elapsedTime);
            if (elapsedTime > maxDuration) {
                postProgress(maxDuration);
                stop();
            } else {
                postProgress(elapsedTime);
            }
        }
    }

    @Override
    protected void prepare() {
        if (DebugFlags.DEBUG)
            Log.e("VideoRecord", "onTakenStarted: ");
        elapsedTime = 0;
        FuDataPreferences preferences = FuDataPreferences.getInstance();
        int duration = preferences.getInt("shooting_duration_1", 0);
        if (duration == 0) {
            maxDuration = 15 * 1000;
        } else if (duration == 1) {
            maxDuration = 30 * 1000;
        } else if (duration == 2) {
            maxDuration = 60 * 1000;
        } else if (duration == 3) {
            maxDuration = 5 * 60 * 1000;
        } else if (duration == 4) {
            maxDuration = 10 * 60 * 1000;
        } else {
            maxDuration = 2 * 60 * 60 * 1000;
        }
        SoundPlayer.getInstance().setMuted(true);
    }

    @Override
    public void stop() {
        if (DebugFlags.DEBUG) Log.e("VideoRecord", "stop");
        // Under the lock, a live recorder is handed to its own shutdown, which finishes later in
        // onEncoderStopped; with no recorder and no pending shutdown, an in-progress capture is
        // ended directly, and repeated calls during shutdown do nothing.
        synchronized (lock) {
            if (recorder != null) {
                taking = false;
                stopping = true;
                recorder.c();
                recorder = null;
            } else if(!stopping) {
                if (taking) {
                    taking = false;
                    releaseResources();
                    notifyEnded();
                }
            }
        }
    }

    @Override
    protected void releaseResources() {
        if (DebugFlags.DEBUG)
            Log.e("VideoRecord", "onTakenEnded: ");
        SoundPlayer.getInstance().setMuted(false);
        if (elapsedTime < minDuration) {
            Application application = ActivityTracker.getInstance().getApplication();
            ToastUtils.showShort(application, R.string.save_video_too_short);
            imageEntity = null;
        } else {
            if (videoPath != null) {
                boolean autoSave = FuDataPreferences.getInstance().getBoolean("auto_save", true);
                if (autoSave) {
                    String path = buildPath(FileUtils.getFileName(videoPath, false), false);
                    // On copy failure it returns before building an entity, clearing videoPath and
                    // elapsedTime just as the end of the method would.
                    if (!CameraStorage.copyFile(videoPath, path, false)) {
                        videoPath = null;
                        elapsedTime = 0;
                        return;
                    }
                    videoPath = path;
                }
                // Sides are swapped for 90 and 270 orientations, e.g. a 1920x1080 encode at
                // orientation 90 is stored as 1080x1920.
                int width = (orientation % 180 == 0 ? videoWidth : videoHeight);
                int height = (orientation % 180 == 0 ? videoHeight : videoWidth);
                imageEntity = EntityUtil.createEntity(videoPath, 3,
                        width, height, elapsedTime);
                if (location != null) {
                    imageEntity.setLatitude(location.getLatitude());
                    imageEntity.setLongitude(location.getLongitude());
                }
                if (locationName != null) {
                    imageEntity.setAddress(locationName);
                }
                if (autoSave) {
                    Application application = ActivityTracker.getInstance().getApplication();
                    // From Android 11 the id comes from MediaManager's lookup of the path and the
                    // scanner indexes the file; earlier versions insert a media-store row and take
                    // the id from the returned uri, leaving it unset if the insert returns null.
                    if (VersionUtil.isAndroid11OrLater()){
                        imageEntity.setId(MediaManager.getMediaId(application, videoPath));
                        MediaScannerConnection.scanFile(ActivityTracker.getInstance().getApplication(), new String[]{videoPath},
                                null, null);
                    }else {
                        ContentValues values = new ContentValues(4);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        values.put(MediaStore.Video.Media.DATA, videoPath);
                        values.put(MediaStore.Video.Media.WIDTH, imageEntity.getWidth());
                        values.put(MediaStore.Video.Media.HEIGHT, imageEntity.getHeight());
                        Uri uri = application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            imageEntity.setId(ContentUris.parseId(uri));
                        }
                    }
                    List<ImageEntity> list = new ArrayList<>(1);
                    list.add(imageEntity);
                    ImageRepository.getInstance().insertImages(list, false, true);
                    MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
                }
            }
        }
        // Cleared on every path that reaches here, so the next recording starts with no stale file
        // or duration.
        videoPath = null;
        elapsedTime = 0;
    }

    @Override
    protected void onReset() {
        elapsedTime = 0;
        videoPath = null;
    }

    @Override
    public boolean isImage() {
        return false;
    }

    @Override
    public boolean hasResult() {
        // Also requires an entity, so a too-short or failed clip reports no result even when the
        // base class would.
        return super.hasResult() && imageEntity != null;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    // Waits for both the video and the audio encoder before reporting
    private class RecordListener implements com.faceunity.a.j.b.a.c.a_2 {
        /**
         * Each latch expects one callback from each of the two components created in
         * createRecorder; a further call finds the count still at 0 and acts again.
         */
        private final CountDownLatch preparedLatch = new CountDownLatch(2);
        private final CountDownLatch stoppedLatch = new CountDownLatch(2);
        /**
         * The video encoder caught in the prepared callback and passed on to setEncoder and
         * onEncoderStopped.
         */
        private com.faceunity.a.j.b.a.e encoder;

        @Override
        public void a(com.faceunity.a.j.b.a.c encoder) {
            if (DebugFlags.DEBUG) Log.e("MediaRecordListener", "onPrepared: ");
            preparedLatch.countDown();
            if (encoder instanceof com.faceunity.a.j.b.a.e) {
                com.faceunity.a.j.b.a.e videoEncoder = (com.faceunity.a.j.b.a.e) encoder;
                videoEncoder.a(EGL14.eglGetCurrentContext());
                this.encoder = videoEncoder;
            }
            if (preparedLatch.getCount() == 0) {
                setEncoder(this.encoder);
            }
        }

        @Override
        public void b(com.faceunity.a.j.b.a.c encoder) {
            if (DebugFlags.DEBUG) Log.e("MediaRecordListener", "onStopped: ");
            stoppedLatch.countDown();
            if (stoppedLatch.getCount() == 0) {
                onEncoderStopped(this.encoder);
            }

        }
    }
}
