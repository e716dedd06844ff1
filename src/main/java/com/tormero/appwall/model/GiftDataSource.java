/*
 * Holds the in-memory gift cache behind an on/off switch, fills it through a GiftLoader and
 * reports changes through a GiftNotifier. Enabling starts a local load. Its end callback merges a
 * non-empty result; an empty local result instead leads to an expiry-based network check. Queries
 * see the cache only while enabled, and disabling clears it. Install broadcasts and background
 * rechecks update install state and notify data listeners.
 */
package com.tormero.appwall.model;

import android.util.Log;

import com.lb.library.BackgroundExecutor;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.bean.GiftLoadResult;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.model.finder.GiftFinder;
import com.tormero.appwall.model.finder.HeightFilter;
import com.tormero.appwall.model.finder.InstalledFilter;
import com.tormero.appwall.model.loader.GiftLoadCallback;
import com.tormero.appwall.model.loader.GiftLoader;
import com.tormero.appwall.model.loader.GiftNotifier;
import com.tormero.appwall.model.loader.GiftSettings;
import com.tormero.appwall.util.AppWallDebug;

import java.util.ArrayList;
import java.util.List;

public class GiftDataSource implements GiftLoadCallback {

    /**
     * Receives data-change and load begin/end events; load events are forwarded only for network
     * loads.
     */
    private final GiftNotifier notifier;
    private final GiftLoader loader;

    private final GiftLoadResult giftCache = new GiftLoadResult();

    private boolean enabled;

    public GiftDataSource(GiftNotifier notifier) {
        this.notifier = notifier;
        loader = new GiftLoader(this);
    }

    // 查询
    public <T> T query(GiftFinder<T> finder) {
        // While disabled, the finder gets a fresh empty list, so every query sees an empty wall.
        return finder.findFromSourceData(enabled ? giftCache.getGifts() : new ArrayList<>(0));
    }

    /**
     * 加载监听
     * from: 0 本地, 1 网络
     */
    @Override
    public void onLoadBegin(int from) {
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "onGiftLoadBegin:" + from);
        }
        // Local loads (0) start silently; only network loads (1) reach load listeners.
        if (from == 1) {
            notifier.notifyLoadBegin();
        }
    }

    @Override
    public void onLoadEnd(int from, GiftLoadResult giftResult) {
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + from + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        }

        // Results that arrive while the wall is off, or that are null, are dropped, but the
        // network load-end event below still goes out.
        if (enabled && giftResult != null) {
            if (giftResult.isEmpty()) {
                if (from == 0) {
                    // An empty local result leads to checkUpdate, which fetches from the network
                    // if the cache is empty or the stored interval has passed.
                    checkUpdate();
                }
            } else {
                giftResult.normalize();
                // 缓存合并
                giftCache.merge(giftResult);
                // 有更新
                notifier.notifyDataChanged();
            }
        }

        if (from == 1) {
            notifier.notifyLoadEnd();
        }
    }

    // 所有后续礼物预加载 containsSelf表示是否包括当前礼物
    public void preloadNextGiftPoster(GiftEntity entity, boolean containsSelf) {
        if (AppWallDebug.isDebug()) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + containsSelf);
        }
        // The filter runs over the same enabled-gated cache as query, so nothing is preloaded
        // while the wall is disabled.
        List<GiftEntity> gifts = query(new HeightFilter(entity, containsSelf));
        for (GiftEntity gift : gifts) {
            // 预加载海报
            ImageLoader.preload(gift.getLink());
        }
    }

    /**
     * 安装广播
     */
    public void onInstallStateChanged(String packageName, boolean installed) {
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // Listeners are notified only when the cache reports that a gift's state actually changed.
        if (giftCache.updateInstallState(packageName, installed)) {
            notifier.notifyDataChanged();
        }
    }

    /**
     * 开关AppWall
     */
    public void setEnabled(boolean enabled) {
        // Acts only on a real toggle, so repeated calls with the same value neither clear the
        // cache nor start another local load.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // 切换开关有更新
            if (!enabled) {
                // 关闭时，直接清空缓存
                giftCache.clear();
                notifier.notifyDataChanged();
            } else {
                // 打开时候，首先捞预置数据
                if (AppWallDebug.isDebug()) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                // The result returns through onLoadEnd on the main thread, where an empty local
                // result triggers checkUpdate.
                loader.loadFromLocal();
            }
        }
        this.enabled = enabled;
    }

    public boolean isLoading() {
        return loader.isNetLoading();
    }

    // 通过保质期检测更新
    public void checkUpdate() {
        if (!enabled) {
            return;
        }
        // An empty cache always fetches. Otherwise it fetches once the interval has passed since
        // the last saved sync: with the 6-day default, a sync 7 days ago fetches and one 5 days
        // ago does not.
        boolean requestUpdate = giftCache.isEmpty();
        if (!requestUpdate) {
            requestUpdate = System.currentTimeMillis() - GiftSettings.getLastTime() > GiftSettings.getInterval();
        }
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            loader.loadFromNet();
        }
    }

    // 子保质期检测更新
    public void checkSubUpdate() {
        if (!enabled) {
            return;
        }
        boolean requestUpdate = giftCache.isEmpty();
        if (!requestUpdate) {
            // Same rule as checkUpdate but with the shorter sub-interval (10 hours by default), so
            // a sync 11 hours ago fetches; the fetch still goes through loadFromNet.
            requestUpdate = System.currentTimeMillis() - GiftSettings.getLastTime() > GiftSettings.getSubInterval();
        }
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            loader.loadFromNet();
        }
    }

    // 主动请求更新数据
    public void requestLoad() {
        if (!enabled) {
            return;
        }
        // Ignores expiry and uses the sub network source; the loader drops the request if a
        // network load is already running.
        loader.loadFromSubNet();
    }

    public int getGiftCount() {
        // Reads the cache directly, without the enabled gate that query applies.
        return giftCache.getGiftCount();
    }

    // 重新检测安装状态-异步
    public void checkInstallState() {
        if (AppWallDebug.isDebug()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isLoading());
        }
        // Skipped while a network load runs; nothing is queued for later.
        if (!isLoading()) {
            // The copy is taken on the calling thread, so the background task iterates a snapshot
            // that later merges or clears cannot change.
            final List<GiftEntity> gifts = new ArrayList<>(giftCache.getGifts());
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<GiftEntity> uninstalledGift = new InstalledFilter().filterInstalled(gifts);
                    if (!uninstalledGift.isEmpty()) {
                        // Runs on the executor thread; the notifier reposts to the main thread
                        // before calling listeners.
                        notifier.notifyDataChanged();
                    }
                }
            });
        }
    }

    public GiftNotifier getNotifier() {
        return notifier;
    }

    /**
     * Called on the main thread by GiftNotifier.notifyDataChanged.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * Hears only network load begin and finish, delivered by GiftNotifier on the main thread.
     */
    public interface LoadListener {
        void onLoadBegined();

        void onLoadFinished();
    }
}
