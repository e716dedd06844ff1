/*
 * Base class for one ad slot: a single ad unit id taken from a named group and moved through an
 * integer state machine from idle, loading and loaded or failed, to used, opened, closed and
 * released. create picks the id by index and the subclass by the group's type. load starts the
 * subclass request once from idle, and SDK events come back through the shared adListener into the
 * notify methods, which move the state only forward and fan out to registered AdStateListeners.
 * show presents only a loaded ad, and closing releases the agent unless a subclass overrides
 * releaseOnClose.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.lb.library.ActivityTracker;
import com.lb.library.CollectionUtil;
import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.request.AdmobIdGroup;
import com.tormero.adv.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AdAgent {
    /**
     * The values rise in lifecycle order, so checks such as getState() < STATE_USED mean "has not
     * reached used yet"; the notify methods rely on this to make each step happen at most once.
     */
    public static int STATE_NONE = -1;
    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;
    public static int STATE_FAILED = 3;
    /**
     * 已经显示
     */
    public static int STATE_USED = 4;
    public static int STATE_OPENED = 5;
    public static int STATE_CLOSED = 6;
    public static int STATE_RELEASED = 7;
    /**
     * Shared by all agents; each constructor takes the next value as its id, shown in toString.
     */
    private static int instanceCount;
    /**
     * Subclasses hand this listener to the SDK or call it from their own callbacks, so every ad
     * type reports through the same notify methods.
     */
    protected final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            notifyClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (DebugFlags.enabled) {
                Log.i("BaseAd", AdAgent.this.toString() + "加载失败: " + loadAdError.toString());
            }
            notifyLoaded(false);
        }

        @Override
        public void onAdLoaded() {
            notifyLoaded(true);
        }

        @Override
        public void onAdOpened() {
            notifyOpened();
        }


    };
    private final Context context;
    private final int id;
    private final String groupName;
    private final List<AdStateListener> listeners;
    private final String admobId;
    private final int admobIdIndex;
    private final int admobIdCount;
    private long loadTime;
    /**
     * Starts at 0, which is STATE_IDLE, so a new agent can be loaded at once.
     */
    private int state;
    private int[] indexOrder;

    protected AdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        this.context = context;
        this.groupName = groupName;
        this.admobId = admobId;
        this.admobIdIndex = admobIndex;
        this.admobIdCount = admobIdLength;
        listeners = new ArrayList<>();
        id = instanceCount++;
    }

    /**
     * Returns null for a negative index, a group that is not found, an empty id list or an index
     * past its end, and also for a group type the switch does not handle. Types 4, 8 and 10 all
     * become native agents that keep the type.
     */
    public static AdAgent create(Context context, String groupName, int admobIndex) {
        if (admobIndex < 0) {
            return null;
        }
        if (AdConfig.isTestMode()) {
            ToastUtils.showShort(ActivityTracker.getInstance().getApplication(), groupName + "正在使用Google官方测试id");
        }
        AdmobIdGroup idGroup = RequestBuilder.getGroup(groupName);
        if (idGroup == null) {
            if (DebugFlags.enabled) {
                Log.e("BaseAd", "没有找到" + groupName + "对应的id");
            }
            return null;
        } else {
            ArrayList<String> idList = idGroup.getItems();
            int length = CollectionUtil.size(idList);
            if (length == 0) {
                if (DebugFlags.enabled) {
                    Log.e("BaseAd", "找到" + groupName + "对应的id数组长度为0");
                }
                return null;
            } else if (admobIndex >= length) {
                if (DebugFlags.enabled) {
                    Log.e("BaseAd", groupName + "无效的admobIdIndex:" + admobIndex);
                }
                return null;
            } else {
                String admobId = idList.get(admobIndex);
                AdAgent adAgent = null;
                int pos = idGroup.getType();
                switch (pos) {
                    case 1:
                        adAgent = new BannerAdAgent(context, groupName, admobId, admobIndex, length);
                        break;
                    case 2:
                        adAgent = new InterstitialAdAgent(context, groupName, admobId, admobIndex, length);
                        break;
                    case 3:
                        adAgent = new RectangleAdAgent(context, groupName, admobId, admobIndex, length);
                        break;
                    case 4:
                    case 8:
                    case 10:
                        adAgent = new NativeAdAgent(context, groupName, pos, admobId, admobIndex, length);
                        break;
                    case 5:
                        adAgent = new RewardedAdAgent(context, groupName, admobId, admobIndex, length);
                        break;
                    case 6:
                        adAgent = new AppOpenAdAgent(context, groupName, admobId, admobIndex, length);
                        break;
                    case 7:
                        adAgent = new RewardedInterstitialAgent(context, groupName, admobId, admobIndex, length);
                        break;
                }

                return adAgent;
            }
        }
    }

    protected abstract void releaseAd();

    /**
     * Public and overridable; the app-open subclass uses it to stamp its request time when loading
     * begins.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * A listener added late is replayed the current state once: loaded gives onLoadResult(true),
     * failed gives onLoadResult(false), used, opened and closed give their own callbacks, and
     * idle, loading or released give nothing. A listener already in the list is ignored; a null
     * one is stored but never called.
     */
    public void addListener(AdStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listener != null) {
                boolean result;
                if (getState() == STATE_LOADED) {
                    result = true;
                } else if (getState() == STATE_FAILED) {
                    result = false;
                } else if (getState() == STATE_USED) {
                    listener.onUsed();
                    return;
                } else if (getState() == STATE_OPENED) {
                    listener.onOpened();
                    return;
                } else {
                    if (getState() == STATE_CLOSED) {
                        listener.onClosed();
                    }
                    return;
                }
                listener.onLoadResult(result);
            }
        }
    }

    protected abstract void loadAd(String admobId);

    /**
     * loadTime is stamped on every call, but only the first result while the state is below loaded
     * moves it to loaded or failed. Listeners are always called, yet get true only when this call
     * made the change and succeeded; for example, a second load event in state loaded, or a
     * success after failed, reports false.
     */
    protected void notifyLoaded(boolean curLoaded) {
        loadTime = SystemClock.elapsedRealtime();
        boolean notify;
        if (getState() < STATE_LOADED) {
            notify = true;
            setState(curLoaded ? STATE_LOADED : STATE_FAILED);
            if (DebugFlags.enabled) {
                Log.i("BaseAd", toString() + " notifyLoaded succeed:" + curLoaded);
            }
        } else {
            notify = false;
        }
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            AdStateListener listener = (AdStateListener) iterator.next();
            if (listener != null) {
                listener.onLoadResult(notify && curLoaded);
            }
        }
    }

    public void setIndexOrder(int[] loadOrder) {
        this.indexOrder = loadOrder;
    }

    protected abstract boolean showAd(Activity activity);

    public int getState() {
        return this.state;
    }

    /**
     * A true result from showAd marks the agent used. Calling it in any state other than loaded
     * does nothing.
     */
    public final void show(Activity activity) {
        if (DebugFlags.enabled) {
            Log.v("BaseAd", toString() + " show");
        }
        if (getState() == STATE_LOADED && showAd(activity)) {
            notifyUsed();
        }

    }

    public void removeListener(AdStateListener listener) {
        listeners.remove(listener);
    }

    public abstract int getType();

    protected void releaseOnClose() {
        release();
    }

    /**
     * Unless an order was set, builds one with the agent's own index first and the remaining
     * indices in ascending order: with 4 ids and index 2, pos runs 0, 1, then jumps from 2 to 3,
     * giving [2, 0, 1, 3]. The array is kept for later calls; a count of 0 gives an empty array.
     */
    public int[] getIndexOrder() {
        if (indexOrder == null) {
            indexOrder = new int[admobIdCount];
            if (admobIdCount > 0) {
                indexOrder[0] = admobIdIndex;
                for (int i = 1, pos = 0; i < admobIdCount; i++, pos++) {
                    if (pos == admobIdIndex) {
                        pos++;
                    }
                    indexOrder[i] = pos;
                }
            }
        }
        return indexOrder;
    }

    public int getAdmobIdIndex() {
        return admobIdIndex;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Only an idle agent starts a request, so repeated calls never issue a second load.
     */
    public final void load() {
        if (DebugFlags.enabled) {
            Log.i("BaseAd", "load:" + toString());
        }
        if (getState() == STATE_IDLE) {
            setState(STATE_LOADING);
            loadAd(admobId);
        }
    }

    /**
     * Runs once; listeners are cleared before the subclass frees its ad, so none hear anything
     * after release.
     */
    public final void release() {
        if (DebugFlags.enabled) {
            Log.v("BaseAd", toString() + " release");
        }
        if (getState() < STATE_RELEASED) {
            setState(STATE_RELEASED);
            clearListeners();
            releaseAd();
        }
    }

    /**
     * Passes no activity, so subclasses that need an activity to show return false and the agent
     * stays loaded.
     */
    public final void tryShow() {
        show(null);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public Context getContext() {
        return context;
    }

    public long getLoadTime() {
        return this.loadTime;
    }

    protected void notifyUsed() {
        if (DebugFlags.enabled) {
            Log.v("BaseAd", toString() + " notifyUsed");
        }
        if (getState() < STATE_USED) {
            setState(STATE_USED);
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                AdStateListener listener = (AdStateListener) iterator.next();
                if (listener != null) {
                    listener.onUsed();
                }
            }
        }
    }

    /**
     * Listeners hear the close before releaseOnClose runs, because the default release clears the
     * listener list.
     */
    protected void notifyClosed() {
        if (DebugFlags.enabled) {
            Log.v("BaseAd", toString() + " notifyClosed");
        }
        if (getState() < STATE_CLOSED) {
            setState(STATE_CLOSED);
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                AdStateListener listener = (AdStateListener) iterator.next();
                if (listener != null) {
                    listener.onClosed();
                }
            }
            releaseOnClose();
        }
    }

    /**
     * The per-type count in AdConfig is raised once per agent, before listeners are told.
     */
    protected void notifyOpened() {
        if (DebugFlags.enabled) {
            Log.v("BaseAd", toString() + " notifyOpened");
        }
        if (getState() < STATE_OPENED) {
            AdConfig.incrementTypeCount(getType());
            setState(STATE_OPENED);
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                AdStateListener listener = (AdStateListener) iterator.next();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "BaseAd{" +
                "mGroupName='" + groupName + '\'' +
                ", mAdmobId='" + admobId + '\'' +
                ", mAdmobIdIndex=" + admobIdIndex +
                ", mState=" + state +
                ", mId=" + id +
                '}';
    }
}
