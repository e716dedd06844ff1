/*
 * Runs gift loads from local storage or the network on new threads and reports begin and end to
 * one callback on the main thread. Local and network loads each have a busy flag. The flag is set
 * before the begin callback is posted and cleared before the end callback is posted, so a second
 * request of the same kind is dropped while one runs. Both network entry points share one flag, so
 * a sub-network request is ignored during a full fetch, and the reverse.
 */
package com.tormero.appwall.model.loader;

import android.text.TextUtils;
import android.util.Log;

import com.lb.library.MainThreadRunner;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.bean.GiftLoadResult;
import com.tormero.appwall.gift.BitmapPreloader;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.model.net.GiftSource;
import com.tormero.appwall.util.AppWallDebug;

import java.util.List;

public class GiftLoader {
    /**
     * volatile because they are written on worker threads and read from other threads, for example
     * through isNetLoading.
     */
    private volatile boolean localLoading;
    private volatile boolean netLoading;

    /**
     * May be null; every post checks it before calling.
     */
    private GiftLoadCallback callback;

    public GiftLoader(GiftLoadCallback callback) {
        this.callback = callback;
    }

    // source: 0 本地, 1 网络
    private void notifyLoadBegin(final int source) {
        if (source == 1) {
            netLoading = true;
        } else {
            localLoading = true;
        }
        // Posted rather than called directly, so the callback always runs on the main thread
        // whatever thread started the load.
        MainThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadBegin(source);
                }
            }
        });
    }

    private void notifyLoadEnd(final int source, final GiftLoadResult result) {
        // Cleared on the worker thread before the post, so isNetLoading can already return false
        // while onLoadEnd is still queued.
        if (source == 1) {
            netLoading = false;
        } else {
            localLoading = false;
        }
        MainThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadEnd(source, result);
                }
            }
        });
    }

    // 捞本地预置配置
    public void loadFromLocal() {
        if (AppWallDebug.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromLocal:");
        }

        if (localLoading) {
            return;
        }

        notifyLoadBegin(0);

        new Thread() {
            @Override
            public void run() {
                // Starts empty and stays empty when there is no context, no usable version or no
                // stored rows; the callback then sees an empty result.
                GiftLoadResult result = new GiftLoadResult();

                GiftSource.LocalSource localSource = GiftSource.loadLocal();
                // Without a context nothing is read from storage.
                if (localSource.getContext() != null) {
                    // 位图预加载
                    BitmapPreloader.preload(localSource.getContext(), localSource.getDatabaseName());
                    // 优先读取数据库内容
                    String version = GiftSettings.getVersion();
                    if (AppWallDebug.isDebug()) {
                        Log.i("GiftLoadHelper", "loadFromLocal version:" + version);
                    }
                    if (!TextUtils.isEmpty(version)) {
                        List<GiftEntity> giftEntities = result.getGifts();
                        // Rows are looked up by the version last saved together with the counters.
                        giftEntities.addAll(GiftDBManager.getInstance().loadGifts(localSource.getContext(), version));
                        if (AppWallDebug.isDebug()) {
                            Log.i("GiftLoadHelper", "loadFromLocal giftEntities:" + giftEntities.size());
                        }
                        if (!giftEntities.isEmpty()) {
                            // The stored gifts come with the stored sync intervals. Only a fetch
                            // saves sync info, so a local load leaves the expiry clock unchanged.
                            result.getConfig().setInterval(GiftSettings.getInterval());
                            result.getConfig().setSubInterval(GiftSettings.getSubInterval());
                        }
                    }
                }

                // Always reported, even when empty, so the flag is cleared and the data source can
                // decide whether to fetch.
                notifyLoadEnd(0, result);
            }
        }.start();

    }

    public void loadFromNet() {
        if (AppWallDebug.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }

        if (netLoading) {
            return;
        }
        notifyLoadBegin(1);

        new Thread() {
            @Override
            public void run() {
                // Passed on exactly as returned; the data source ignores a null result apart from
                // the load-end event.
                GiftLoadResult result = GiftSource.fetchNet();
                notifyLoadEnd(1, result);
            }
        }.start();
    }

    public void loadFromSubNet() {
        if (AppWallDebug.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }

        if (netLoading) {
            return;
        }
        notifyLoadBegin(1);

        new Thread() {
            @Override
            public void run() {
                // Uses the sub source; completion is reported the same way as in loadFromNet.
                GiftLoadResult result = GiftSource.fetchSubNet();
                notifyLoadEnd(1, result);
            }
        }.start();
    }

    public boolean isNetLoading() {
        // Only the network flag is exposed; local loads are not visible to callers.
        return netLoading;
    }
}
