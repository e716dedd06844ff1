/*
 * Loads single video frames for the gallery without blocking the main thread. loadBitmap bumps a
 * shared generation counter, runs getFrame on the library's background executor, then posts the
 * bitmap back through a main-looper handler. The counter is checked both before decoding and
 * before delivery, so a request overtaken by a later call is dropped without reaching the
 * listener.
 */
package com.tormero.gallery.module.video.loader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.BackgroundExecutor;
import com.tormero.gallery.entity.ImageEntity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the frame of a video at a position (ms) off the main thread and hands it to the listener
 * on the main thread. Only the newest request is answered.
 */
public class VideoBitmapLoader {

    public interface Listener {
        void onVideoBitmapLoaded(int what, ImageEntity item, Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger generation = new AtomicInteger();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadBitmap(final int what, final ImageEntity item, final int position) {
        // Each call takes a new number; for example, three quick calls get 1, 2 and 3, and only
        // request 3 still matches generation when the tasks run.
        final int request = generation.incrementAndGet();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the decode entirely if a newer request arrived while this one waited in
                // the executor.
                if (request != generation.get()) {
                    return;
                }
                final Bitmap bitmap = getFrame(item.getPath(), position);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since a newer request may have started
                        // during decoding. The listener is read at delivery time, and a null
                        // bitmap from a failed decode is passed on as it is.
                        if (request == generation.get() && listener != null) {
                            listener.onVideoBitmapLoaded(what, item, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap getFrame(String path, int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The position is in ms but the retriever takes microseconds, so 1500 ms becomes
            // 1,500,000; OPTION_CLOSEST_SYNC returns the nearest sync frame, which may not be the
            // exact frame.
            return retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            // Any failure, such as an unreadable path, yields null instead of throwing inside the
            // executor.
            return null;
        } finally {
            try {
                // Release runs on both the success and the failure path; its own exception is
                // swallowed so it cannot replace the returned frame.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
