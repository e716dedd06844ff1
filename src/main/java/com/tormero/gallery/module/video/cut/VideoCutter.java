/*
 * Trims a video into an MPEG-4 copy without re-encoding. start records the input path, range and
 * listener, then a new thread runs cutVideo. cutVideo uses MediaExtractor and MediaMuxer to copy
 * the video samples and then the audio samples of the range into a temp file, and hands the
 * finished file to a file operation task bound for outputPath. Progress and the result go to a
 * main-looper Handler as message 0 (a Float fraction) and message 1 (a Boolean), so the listener
 * is called on the main thread. The static running flag admits one cut at a time, and cancel stops
 * the copy loops and suppresses the callbacks.
 */
package com.tormero.gallery.module.video.cut;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.math.MathUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.OneTimeFlag;
import com.lb.library.StringUtils;
import com.tormero.event.MainThreadBus;
import com.tormero.file.api.DialogRouter;
import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.operation.MediaMoveOperation;
import com.tormero.file.operation.Operation;
import com.tormero.file.operation.content.TaskContentHandler;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image2.ImageRef;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoCutter {
    /**
     * Once marked it stays marked. Both copy loops check it before each sample, and the handler
     * drops listener callbacks while it is set.
     */
    private final OneTimeFlag canceller = new OneTimeFlag();
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 0 carries a progress fraction already clamped to 0..1. Message 1 ends the
            // cut: the listener receives outputPath on success or null on failure. The listener
            // and the running flag are cleared here even after cancel, so a new cut can start.
            switch (msg.what) {
                case 0: {
                    if (!canceller.isDone() && cutListener != null) {
                        cutListener.onVideoCutProgress((Float) msg.obj);
                    }
                    break;
                }
                case 1: {
                    if (!canceller.isDone() && cutListener != null) {
                        cutListener.onVideoCutComplete(((Boolean) msg.obj).booleanValue() ? outputPath : null);
                    }
                    cutListener = null;
                    running = false;
                    break;
                }
            }
        }
    };
    /**
     * Static, so only one cut runs at a time across all instances. It is set in start and cleared
     * only by message 1.
     */
    private static boolean running;
    private VideoCutListener cutListener;
    private String inputPath;
    private String outputPath;
    private long startSec;
    private long endSec;

    /**
     * Reads rotation, duration, width and height in one retriever session and always returns a
     * VideoInfo. Any value that is missing, unparsable or lost to an exception becomes 0, so a
     * failed read gives the muxer rotation 0 instead of an error.
     */
    @WorkerThread
    private static VideoInfo readMetadata(String source) {
        MediaMetadataRetriever retriever = null;
        String rotationStr = null;
        String durationStr = null;
        String widthStr = null;
        String heightStr = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(source);
            rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception exception) {
            DebugFlags.logException("VideoCutter", exception);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoCutter", ignore);
                }
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setWidth(StringUtils.parseInt(widthStr, 0));
        videoInfo.setHeight(StringUtils.parseInt(heightStr, 0));
        videoInfo.setRotation(StringUtils.parseInt(rotationStr, 0));
        videoInfo.setDuration(StringUtils.parseInt(durationStr, 0));
        return videoInfo;
    }

    private void releaseExtractor(MediaExtractor extractor) {
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Exception ignore) {
            DebugFlags.logException("VideoCutter", ignore);
        }
    }

    private void releaseMuxer(MediaMuxer muxer) {
        try {
            if (muxer != null) {
                muxer.release();
            }
        } catch (Exception ignore) {
            DebugFlags.logException("VideoCutter", ignore);
        }
    }

    /**
     * Runs on the thread created by start, and each path sends message 1. It sends false on an
     * exception, after cancel, or when the temp file is empty; otherwise the move task's listener
     * sends it. Output goes first to a temp file in the Trim cache directory, so outputPath is
     * written only by the move.
     */
    @WorkerThread
    private void cutVideo() {
        File target = new File(outputPath);
        String cacheDir = com.tormero.gallery.util.FileUtils.getCacheDir("Trim");
        // The temp name is the target's file name plus ".tmp"; for example, clip.mp4 becomes
        // clip.mp4.tmp in the Trim cache directory.
        String tempPath = cacheDir + target.getName() + ".tmp";
        File temp = new File(tempPath);
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        try {
            // Removes any temp file left by an earlier run before the muxer writes to the same
            // path.
            FileUtils.delete(tempPath, true);
            VideoInfo videoInfo = readMetadata(inputPath);
            extractor = new MediaExtractor();
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Carries the source rotation into the output, because the samples are copied as
            // stored and not rotated.
            muxer.setOrientationHint(videoInfo.getRotation());
            TrackIndex trackIndex = new TrackIndex();
            // Tracks whose MIME type is neither audio nor video are left out of the muxer. When
            // one kind occurs more than once, the later track's indexes replace the earlier ones
            // in TrackIndex.
            for (int i = 0, count = extractor.getTrackCount(); i < count; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    trackIndex.setAudioIndex(i);
                    trackIndex.setAudioTrack(muxer.addTrack(format));
                    // getInteger throws when the track has no max input size, and the catch then
                    // reports failure. The buffer is sized for the largest audio or video track
                    // seen.
                    trackIndex.setBufferSize(Math.max(trackIndex.getBufferSize(), format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)));
                } else if (mime.startsWith("video/")) {
                    trackIndex.setVideoIndex(i);
                    trackIndex.setVideoTrack(muxer.addTrack(format));
                    trackIndex.setBufferSize(Math.max(trackIndex.getBufferSize(), format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)));
                }
            }
            muxer.start();
            // A single buffer is reused for every sample of both tracks, which is why its size is
            // the maximum over the tracks.
            ByteBuffer inputBuffer = ByteBuffer.allocate(trackIndex.getBufferSize());
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Example: startSec 2000 and endSec 5000 give startUs 2,000,000 and durationUs
            // 3,000,000; both copy windows are measured against durationUs.
            long startUs = startSec * 1000;
            long durationUs = endSec * 1000 - startUs;
            // The video track accounts for the first 80% of the progress, the audio track for the rest.
            if (trackIndex.hasVideo()) {
                extractor.selectTrack(trackIndex.getVideoIndex());
                // The seek lands on a sync sample near startUs, which can lie before or after it.
                // The cut therefore begins on a key frame, and that first copied sample becomes
                // time 0.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = -1;
                long sampleTime = -1;
                while (!canceller.isDone()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = extractor.readSampleData(inputBuffer, bufferInfo.offset);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = extractor.getSampleFlags();
                    long newSampleTime = extractor.getSampleTime();
                    // Timestamps are rebased so the output starts at 0 and keeps rising. Source
                    // times 1,000,000, 1,033,000, 1,033,000 and 1,066,000 are written as 0,
                    // 33,000, 33,001 and 66,001, because a repeated or earlier time adds only 1
                    // and leaves sampleTime unchanged.
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        sampleTime = newSampleTime;
                    } else if (newSampleTime <= sampleTime) {
                        ++bufferInfo.presentationTimeUs;
                    } else {
                        bufferInfo.presentationTimeUs += newSampleTime - sampleTime;
                        sampleTime = newSampleTime;
                    }
                    // The window ends by time elapsed since the first copied sample, not by
                    // absolute source time. The first sample past durationUs is dropped, and end
                    // of stream (a negative size) ends the loop earlier.
                    if (bufferInfo.presentationTimeUs > durationUs) {
                        break;
                    }
                    muxer.writeSampleData(trackIndex.getVideoTrack(), inputBuffer, bufferInfo);
                    extractor.advance();
                    // Example: at a written time of 1,500,000 with durationUs 3,000,000, video
                    // progress is 1.5e6 * 0.8 / 3e6 = 0.4.
                    float progress = bufferInfo.presentationTimeUs * 0.8f / durationUs;
                    Message message = progressHandler.obtainMessage(0, MathUtils.clamp(progress, 0f, 1f));
                    message.sendToTarget();
                }
                extractor.unselectTrack(trackIndex.getVideoIndex());
            }
            if (trackIndex.hasAudio()) {
                extractor.selectTrack(trackIndex.getAudioIndex());
                // The same extractor is reused for audio. With the video track unselected, the
                // seek and rebasing start over from the audio's own first sample, so audio times
                // also begin at 0.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = -1;
                long sampleTime = -1;
                while (!canceller.isDone()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = extractor.readSampleData(inputBuffer, bufferInfo.offset);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = extractor.getSampleFlags();
                    long newSampleTime = extractor.getSampleTime();
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        sampleTime = newSampleTime;
                    } else if (newSampleTime <= sampleTime) {
                        ++bufferInfo.presentationTimeUs;
                    } else {
                        bufferInfo.presentationTimeUs += newSampleTime - sampleTime;
                        sampleTime = newSampleTime;
                    }
                    if (bufferInfo.presentationTimeUs > durationUs) {
                        break;
                    }
                    muxer.writeSampleData(trackIndex.getAudioTrack(), inputBuffer, bufferInfo);
                    extractor.advance();
                    // Example: with durationUs 3,000,000, an audio time of 1,500,000 gives 0.5 *
                    // 0.2 + 0.8 = 0.9. Without a video track, progress starts at 0.8.
                    float progress = bufferInfo.presentationTimeUs * 0.2f / durationUs + 0.8f;
                    Message message = progressHandler.obtainMessage(0, MathUtils.clamp(progress, 0f, 1f));
                    message.sendToTarget();
                }
                extractor.unselectTrack(trackIndex.getAudioIndex());
            }
            // Stopping the muxer finishes the temp file before its size is checked. This step also
            // runs after a cancel.
            muxer.stop();
            // Only a non-empty temp file from a run that was not cancelled is handed on. It goes
            // to a MediaMoveOperation whose TaskPathInfo supplies outputPath and tempPath, and the
            // task runs with no progress dialog.
            if (!canceller.isDone() && temp.exists() && temp.length() > 0) {
                List<Operation<? extends TaskUriSource>> taskList = new ArrayList<>();
                taskList.add(new MediaMoveOperation(new TaskPathInfo() {
                    @Override
                    public String getTaskName() {
                        return outputPath;
                    }

                    @Override
                    public String getTitle() {
                        return tempPath;
                    }

                    @Override
                    public Uri getUriAt(int index) {
                        return null;
                    }
                }));
                FileOperationTask operateTask = new FileOperationTask(ActivityTracker.getInstance().getApplication(), taskList);
                operateTask.setCallback(new TaskContentHandler());
                operateTask.setProgressCallback((DialogRouter) null);
                operateTask.setListener(new FileOperationTask.OperationListener() {
                    @Override
                    public void onAllDone(List<Operation<? extends TaskUriSource>> operationList, int successCount) {
                        Message message;
                        // On success, an ImageRef for index 0 is posted on the main-thread bus
                        // before message 1 delivers outputPath to the listener.
                        if (successCount > 0) {
                            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
                            message = progressHandler.obtainMessage(1, Boolean.valueOf(true));
                        } else {
                            message = progressHandler.obtainMessage(1, Boolean.valueOf(false));
                        }
                        message.sendToTarget();
                    }
                });
                FileConfig.getInstance().execute(operateTask);
            } else {
                Message message = progressHandler.obtainMessage(1, Boolean.valueOf(false));
                message.sendToTarget();
            }
        } catch (Exception ignore) {
            // Any exception here, including the getInteger failure noted above, reports failure.
            // The finally block then releases the extractor and the muxer, and each release
            // catches its own exceptions, so one failure does not skip the other.
            Message message = progressHandler.obtainMessage(1, Boolean.valueOf(false));
            message.sendToTarget();
        } finally {
            releaseExtractor(extractor);
            releaseMuxer(muxer);
        }
    }

    /**
     * Reads the static flag, so it is true while a cut from any instance is in progress, until
     * that cut's message 1 has been handled.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Returns without doing anything while another cut runs, and then this listener is never
     * called. Otherwise the fields and running are set on the calling thread before the worker
     * starts, so isRunning is already true when start returns.
     */
    public void start(@NonNull ImageEntity videoItem, @NonNull String outputPath, long startSec, long endSec, @NonNull VideoCutListener listener) {
        if (running) {
            return;
        }
        this.inputPath = videoItem.getPath();
        this.startSec = startSec;
        this.endSec = endSec;
        this.outputPath = outputPath;
        this.cutListener = listener;
        running = true;
        new Thread() {
            @Override
            public void run() {
                cutVideo();
            }
        }.start();
    }

    /**
     * One way only: the flag is never reset, so any later start on this instance ends with no
     * output and no callback.
     */
    public void cancel() {
        this.canceller.markDone();
    }
}
