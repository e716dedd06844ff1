/*
 * Debounces gallery change callbacks. Each onChange replaces any pending message on the main
 * looper, and when a message finally fires it starts an asynchronous photo reload and records the
 * time.
 */
package com.tormero.photoeditor.manager.media;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MediaStore Observer.
 */
public class MediaStoreObserver extends ContentObserver {
    private long lastChangeTime;
    
    private final Handler handler;
    
    public MediaStoreObserver() {
        super(null);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PhotoMediaLoader.getInstance().reloadPhotosAsync();
                lastChangeTime = System.currentTimeMillis();
            }
        };
    }

    @Override
    public void onChange(boolean selfChange) {
        // Waits until 6000 ms have passed since the last reload, but never less than 2000 ms. For
        // example, 1000 ms after a reload the delay is 5000 ms, and 9000 ms after a reload it is
        // 2000 ms.
        long diff = 2 * 3000L - (System.currentTimeMillis() - lastChangeTime);
        diff = Math.max(2 * 1000L, diff);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, diff);
    }
}
