/*
 * Keeps a per-group pool of preloaded ads and feeds their loads through a throttled queue on the
 * main thread. Each group owns an AdSlotArray sized by RequestBuilder.getItemCount. startLoad
 * creates an agent, places it both in its slot and in pendingQueue, and scheduleNext posts message
 * 0 so the handler starts queued loads at least loadInterval apart. Callers take ads through
 * fetchAd, requestAd or takeAd, and each of these starts a refill load. AdmobLoadCallback watches
 * each load: a success goes to the latest waiting callback, and a failure moves on to the next
 * free index in the agent's index order.
 */
package com.tormero.adv.pool;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.adv.agent.AdAgent;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdmobAdPool {
    /**
     * Callbacks waiting for a group's next loaded ad, keyed by group name; entries are created on
     * first use and are never removed.
     */
    private final Map<String, List<AdReadyCallback>> callbackMap = new HashMap<>();
    private final Map<String, AdSlotArray> groupSlots = new HashMap<>();
    private final List<AdAgent> pendingQueue = new LinkedList<>();
    /**
     * Start time of the last load on the elapsedRealtime clock; it stays 0 until the first load,
     * so the first delay computed by scheduleNext clamps to 0.
     */
    private long lastLoadTime;
    private int loadInterval = 500;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Takes the head of the queue, so loads start in the order startLoad queued them.
                final AdAgent ad = pendingQueue.remove(0);
                // The pool's listener is attached before load() so the result of this load always
                // reaches AdmobLoadCallback.
                ad.addListener(new AdmobLoadCallback(ad));
                try {
                    // The time is recorded before load() so that a load which throws still counts
                    // toward the spacing of the next start.
                    lastLoadTime = SystemClock.elapsedRealtime();
                    ad.load();
                } catch (Exception ex) {
                    DebugFlags.logException("AdmobLoadQueue", ex);
                }
                // At most one message 0 is pending, so queued ads start one per loadInterval.
                if (!pendingQueue.isEmpty() && !hasMessages(0)) {
                    sendEmptyMessageDelayed(0, loadInterval);
                }
            }
        }
    };

    /**
     * Creates an ad for the given slot of the group (the first free one for -1)
     * and enqueues it on the throttled loader.
     *
     * @param indexOrder admob id index order to walk on failure, or null.
     */
    private void startLoad(String groupName, boolean unPersonalized, int admobIdIdx, int[] indexOrder) {
        // Loads stop here when the request is not marked unPersonalized and AdConfig reports
        // personalized ads; only fetchAd can pass true for unPersonalized.
        if (!unPersonalized && AdConfig.isAdsPersonalized()) {
            if (DebugFlags.toastEnabled)
                ToastUtils.showShort(ActivityTracker.getInstance().getApplication()
                        , "Admob广告已被隐藏(第三方调用)");
            return;
        }
        if (!RequestBuilder.isGroupAllowed(groupName)) return;

        Application context = ActivityTracker.getInstance().getApplication();
        if (context == null) {
            if (DebugFlags.logEnabled)
                Log.e("AdmobAdPool", "loadAdmobAd context is null");
            return;
        }
        AdSlotArray array = getAdSlotArray(groupName);
        // -1 means no particular slot was asked for; the first free slot is used, which is also
        // one holding an agent in a state past loaded.
        int flag = admobIdIdx;
        if (-1 == flag) {
            flag = array.firstEmptySlot();
        }
        AdAgent agent = AdAgent.create(context, groupName, flag);
        if (agent != null) {
            agent.setIndexOrder(indexOrder);
            // The agent goes into its slot at once, before loading, so firstEmptySlot will not
            // pick this slot again while the load is still running.
            pendingQueue.add(agent);
            array.setSlot(flag, agent);
            scheduleNext();
            if (DebugFlags.logEnabled)
                Log.i("AdmobAdPool", "loadAdmobAd 组名:" + agent.getGroupName() + " id位置:" + (agent.getAdmobIdIndex() + 1) + " 总数:" + this.getTotalCount());
        }
    }

    private int getTotalCount() {
        int count = 0;
        for (AdSlotArray array : groupSlots.values()) {
            count += array == null ? 0 : array.count();
        }
        return count;
    }

    private void scheduleNext() {
        if (!pendingQueue.isEmpty() && !handler.hasMessages(0)) {
            // The delay is whatever remains of loadInterval since the last start, kept between 0
            // and loadInterval. With loadInterval 500 and a load 200 ms ago it waits 300 ms; if
            // the last load was 800 ms ago, 500 - 800 = -300 becomes 0.
            long interval = loadInterval - (SystemClock.elapsedRealtime() - lastLoadTime);
            if (interval < 0) {
                interval = 0;
            } else if (interval > loadInterval) {
                interval = loadInterval;
            }
            handler.sendEmptyMessageDelayed(0, interval);
        }
    }

    private List<AdReadyCallback> getReadyCallback(String groupName) {
        List<AdReadyCallback> callback = callbackMap.get(groupName);
        if (callback == null) {
            callback = new LinkedList<>();
            callbackMap.put(groupName, callback);
        }
        return callback;
    }

    private AdSlotArray getAdSlotArray(String groupName) {
        AdSlotArray array = groupSlots.get(groupName);
        if (array == null) {
            // The slot count comes from the group's item count in RequestBuilder and is fixed once
            // the array is first created.
            array = new AdSlotArray(RequestBuilder.getItemCount(groupName));
            groupSlots.put(groupName, array);
        }
        return array;
    }

    public void reloadExpiredAds() {
        // Expired groups are collected first, so every group is scanned before any reload starts.
        List<String> expiredGroups = new ArrayList<>();
        for (Map.Entry<String, AdSlotArray> entry : groupSlots.entrySet()) {
            if (entry.getValue().removeExpired()) {
                expiredGroups.add(entry.getKey());
            }
        }
        if (DebugFlags.logEnabled)
            Log.e("AdmobAdPool", "reloadExpiredAds :" + expiredGroups);
        for (String group : expiredGroups) {
            preload(group);
        }
    }

    public void setLoadInterval(int milliseconds) {
        // The new interval takes effect from the next delay that is computed; a message already
        // posted keeps its old delay.
        this.loadInterval = milliseconds;
    }

    /**
     * Loads the first slot of the group if it is empty or its ad is in a state
     * past loaded.
     */
    public void preload(String groupName) {
        // Only slot 0 is checked and refilled, so other slots emptied by expiry stay empty until a
        // later load chooses them.
        AdAgent admobAd = getAdSlotArray(groupName).getSlot(0);
        if (admobAd == null || admobAd.getState() > AdAgent.STATE_LOADED) {
            startLoad(groupName, false, 0, null);
        }
    }

    public void removeCallback(String groupName, AdReadyCallback callback) {
        List<AdReadyCallback> callbacks = callbackMap.get(groupName);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void requestAd(String groupName, boolean immediate, AdReadyCallback callback) {
        fetchAd(groupName, immediate, false, callback);
    }

    public void fetchAd(String groupName, boolean immediate, boolean unPersonalized, AdReadyCallback callback) {
        if (!RequestBuilder.isGroupAllowed(groupName)) {
            callback.onAdmobAdReady(null);
            return;
        }
        // takeValidAd empties the slot it returns, so the same ad is never handed out twice.
        AdAgent agent = getAdSlotArray(groupName).takeValidAd();
        if (agent != null) {
            // A loaded ad is already available: deliver it whatever the request type.
            callback.onAdmobAdReady(agent);
        } else if (!immediate) {
            // Wait for the next ad of the group to finish loading.
            List<AdReadyCallback> list = getReadyCallback(groupName);
            // A callback registered twice is kept only once. With immediate true and no loaded ad,
            // the callback is neither called nor stored.
            if (!list.contains(callback))
                list.add(callback);
        }
        // Start a load in every case to refill the group.
        startLoad(groupName, unPersonalized, -1, null);
    }

    public AdAgent takeAd(String groupName) {
        if (!RequestBuilder.isGroupAllowed(groupName)) return null;
        // This may return null when no ad is loaded; the refill load below starts either way.
        AdAgent agent = getAdSlotArray(groupName).takeValidAd();
        startLoad(groupName, false, -1, null);
        return agent;
    }

    /**
     * @param groupName request group name
     * @return whether the callback is waiting for an ad of the group
     */
    public boolean hasCallback(String groupName, AdReadyCallback l) {
        List<AdReadyCallback> callbacks = callbackMap.get(groupName);
        return callbacks != null && callbacks.contains(l);
    }

    public boolean hasReadyAd(String groupName) {
        // Uses get rather than getAdSlotArray, so asking about an unknown group returns false
        // without creating its array; hasValidAd only counts ads loaded less than one hour ago.
        AdSlotArray array = groupSlots.get(groupName);
        return array != null && array.hasValidAd();
    }

    private final class AdmobLoadCallback implements AdStateListener {

        private final AdAgent ad;

        private AdmobLoadCallback(AdAgent ad) {
            this.ad = ad;
        }

        @Override
        public void onUsed() {
            // do nothing
        }

        @Override
        public void onLoadResult(boolean successful) {
            // The listener removes itself first, so each instance handles exactly one load result.
            ad.removeListener(this);
            if (DebugFlags.logEnabled)
                Log.i("AdmobAdPool", "loadAdmobAd 组名:" + ad.getGroupName() + " 位置:" + (ad.getAdmobIdIndex() + 1) +
                        (successful ? " 成功" : " 失败"));
            if (successful) {
                List<AdReadyCallback> callbacks = getReadyCallback(ad.getGroupName());
                // With nobody waiting, the ad stays in its slot for a later fetchAd or takeAd.
                if (callbacks.isEmpty())
                    return;
                // Removing the last entry serves the most recently registered waiter first.
                AdReadyCallback l = callbacks.remove(callbacks.size() - 1);
                if (l != null) {
                    AdSlotArray array = getAdSlotArray(ad.getGroupName());
                    // The slot is cleared before the ad is handed over so the pool no longer
                    // offers it, and the load below refills the group.
                    array.clearSlot(ad.getAdmobIdIndex());
                    l.onAdmobAdReady(ad);
                    startLoad(ad.getGroupName(), false, -1, null);
                }
            } else {
                AdSlotArray array = getAdSlotArray(ad.getGroupName());

                // Drops every agent of the group that is in a state past loaded, the failed agent
                // included, so its slot counts as free again.
                array.removeStale();
                // Fall through to the next id in the order list.
                int[] indexOrder = ad.getIndexOrder();
                int failedIndex = ad.getAdmobIdIndex();
                int toCheckIndex = failedIndex;
                // Walks the order until it passes the failed index, then loads the first later
                // index whose slot is free. For order {2, 0, 1} with index 0 failing, 2 is
                // skipped, 0 switches to searching, and 1 is loaded if its slot is empty or past
                // loaded. If the failed index is absent from the order, nothing is loaded.
                for (int index : indexOrder) {
                    if (index == toCheckIndex) {
                        toCheckIndex = -1;
                        continue;
                    }
                    if (toCheckIndex == -1) {
                        AdAgent admobAd = array.getSlot(index);
                        if (admobAd == null || admobAd.getState() > AdAgent.STATE_LOADED) {
                            // The same order is passed on, so a failure at the new index continues
                            // the walk from there.
                            startLoad(ad.getGroupName(), false, index, indexOrder);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onOpened() {
            // do nothing
        }

        @Override
        public void onClosed() {
            // do nothing
        }
    }

    public interface AdReadyCallback {
        void onAdmobAdReady(AdAgent ad);
    }

}
