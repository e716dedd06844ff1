/*
 * Extracts frames and basic metadata from a video through one cached MediaMetadataRetriever, which
 * is reopened only when a different path is requested. Every public access and release runs under
 * a single lock, so calls from several threads use the retriever one at a time. Failures are
 * logged and come back as null or zero values.
 */
package com.tormero.gallery.module.video.cut;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.lb.library.DebugFlags;
import com.lb.library.StringUtils;
import com.tormero.gallery.entity.ImageEntity;

public class VideoFrameParser {
    private MediaMetadataRetriever retriever;
    private String cachedPath;
    private final Object lock = new Object();

    /**
     * The public methods call this while already holding the lock; Java monitors are reentrant, so
     * the nested synchronized block and the call to release do not block. A new path releases the
     * old retriever first, and an unchanged path reuses it.
     */
    @WorkerThread
    private MediaMetadataRetriever getRetriever(ImageEntity videoItem) {
        synchronized (lock) {
            if (retriever == null || !StringUtils.isEqual(videoItem.getPath(), cachedPath)) {
                release();
                try {
                    cachedPath = videoItem.getPath();
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(cachedPath);
                } catch (Exception | OutOfMemoryError tr) {
                    DebugFlags.logException("VideoFrameParser", tr);
                }
            }
            return retriever;
        }
    }

    /**
     * The second argument is multiplied by 1000 and increased by 1, so 1500 gives 1,500,001
     * microseconds. The frame returned is the nearest sync frame, not the exact time. Null means
     * there was no retriever or the extraction failed, including out-of-memory errors.
     */
    @WorkerThread
    public Bitmap getFrameAt(ImageEntity videoItem, int second) {
        synchronized (lock) {
            MediaMetadataRetriever instance = getRetriever(videoItem);
            if (instance != null) {
                long timeUs = second * 1000L + 1;
                try {
                    return instance.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception | OutOfMemoryError tr) {
                    DebugFlags.logException("VideoFrameParser", tr);
                }
            }
            return null;
        }
    }

    /**
     * Scaling to width and height happens only from API 27 (O_MR1). Older versions return the
     * full-size frame, so callers must not assume the requested size.
     */
    @WorkerThread
    public Bitmap getScaledFrameAt(ImageEntity videoItem, int second, int width, int height) {
        synchronized (lock) {
            MediaMetadataRetriever instance = getRetriever(videoItem);
            if (instance != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        return instance.getScaledFrameAtTime(second * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                    }
                    return instance.getFrameAtTime(second * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception | OutOfMemoryError tr) {
                    DebugFlags.logException("VideoFrameParser", tr);
                }
            }
            return null;
        }
    }

    /**
     * Always sets the retriever to null, even when its release throws, so the next call opens a
     * new one for any path.
     */
    @AnyThread
    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception tr) {
                DebugFlags.logException("VideoFrameParser", tr);
            } finally {
                retriever = null;
            }
        }
    }

    /**
     * Returns {width, height, duration, rotation} in that order, with 0 for any value that is
     * missing or unreadable. The strings are read under the lock and parsed after it is released.
     */
    public int[] getVideoInfo(@NonNull ImageEntity videoItem) {
        String widthStr = null;
        String heightStr = null;
        String durationStr = null;
        String rotationStr = null;
        synchronized (lock) {
            MediaMetadataRetriever instance = getRetriever(videoItem);
            if (instance != null) {
                try {
                    widthStr = instance.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    heightStr = instance.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    durationStr = instance.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    rotationStr = instance.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception tr) {
                    DebugFlags.logException("VideoFrameParser", tr);
                }
            }
        }
        int width = StringUtils.parseInt(widthStr, 0);
        int height = StringUtils.parseInt(heightStr, 0);
        int duration = StringUtils.parseInt(durationStr, 0);
        int rotation = StringUtils.parseInt(rotationStr, 0);
        return new int[]{width, height, duration, rotation};
    }
}
