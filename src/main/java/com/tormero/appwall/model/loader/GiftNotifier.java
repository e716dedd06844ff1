/*
 * Keeps three listener lists (data change, load begin/end, and gift bitmap loaded) and fans events
 * out to them. Each notify method first checks for the main thread. If it is elsewhere, it posts
 * itself and runs again on the main thread, so listeners are only called there. Adding a listener
 * that is already present does nothing, and null entries are skipped when notifying.
 */
package com.tormero.appwall.model.loader;

import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.GiftDataSource.DataChangeListener;
import com.tormero.appwall.model.GiftDataSource.LoadListener;

import java.util.ArrayList;
import java.util.List;

public class GiftNotifier {
    private final List<DataChangeListener> dataListeners = new ArrayList<>();
    private final List<LoadListener> loadListeners = new ArrayList<>();
    /**
     * A different DataChangeListener type from the image package, called once per gift when its
     * bitmap loads.
     */
    private final List<com.tormero.appwall.image.DataChangeListener> bitmapListeners = new ArrayList<>();

    public void notifyLoadBegin() {
        if (BackgroundExecutor.isMainThread()) {
            for (LoadListener listener : loadListeners) {
                if (listener != null) {
                    listener.onLoadBegined();
                }
            }
        } else {
            // Re-enters this method on the main thread, where the first branch runs.
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyLoadBegin();
                }
            });
        }
    }

    public void notifyLoadEnd() {
        if (BackgroundExecutor.isMainThread()) {
            for (LoadListener listener : loadListeners) {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyLoadEnd();
                }
            });
        }
    }

    public void addLoadListener(LoadListener listener) {
        // The contains check keeps each listener only once, so a single remove undoes any number
        // of adds.
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    public void addBitmapListener(com.tormero.appwall.image.DataChangeListener listener) {
        if (!bitmapListeners.contains(listener)) {
            bitmapListeners.add(listener);
        }
    }

    public void removeBitmapListener(com.tormero.appwall.image.DataChangeListener listener) {
        bitmapListeners.remove(listener);
    }

    public void addDataListener(DataChangeListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(DataChangeListener listener) {
        dataListeners.remove(listener);
    }

    public void notifyDataChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (DataChangeListener listener : dataListeners) {
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    }

    /**
     * gift is final so the posted runnable can hand the same object to listeners on the main
     * thread.
     */
    public void notifyGiftBitmapLoaded(final GiftEntity gift) {
        if (BackgroundExecutor.isMainThread()) {
            for (com.tormero.appwall.image.DataChangeListener listener : bitmapListeners) {
                if (listener != null) {
                    listener.onGiftBitmapLoaded(gift);
                }
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyGiftBitmapLoaded(gift);
                }
            });
        }
    }
}
