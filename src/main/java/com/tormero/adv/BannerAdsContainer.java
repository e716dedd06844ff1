/*
 * Hosts one banner ad at a time. It asks the shared AdmobAdPool for an ad of mGroupName, and
 * mAsyncListener accepts the answer only when it is a banner built for the current screen width in
 * dp, then hands it to showAdmobBanner, which lets the agent place itself into this container.
 * With auto-control on, attaching to a window starts a request, and detaching releases the agent,
 * the pending refresh and the pool callback. Visibility callbacks keep mViewVisible current and
 * schedule mAutoRefreshTask, which requests a fresh ad while the view stays visible, and onMeasure
 * can drop an ad taller than the height limit.
 */
package com.tormero.adv;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.view.OnViewSizeChangeListener;
import com.tormero.adv.agent.AdAgent;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.BannerAdAgent;
import com.tormero.adv.pool.AdmobAdPool;
import com.tormero.adv.request.AttachedViewRegistry;
import com.tormero.adv.settings.AdPreferences;

public class BannerAdsContainer extends LinearLayout {
    /**
     * When true, attaching calls show(), detaching calls release(), and a width change in
     * onConfigurationChanged reloads; when false, the owner has to call show() and release()
     * itself.
     */
    private boolean mAutoControl = true;
    private String mBannerClassify;
    private BannerAdAgent mBannerAdAgent;
    private String mGroupName;
    private boolean mOnlyUseLoaded;
    private AdStateListener mOnAdListener;
    private OnViewSizeChangeListener mOnViewSizeChangeListener;
    private boolean mLimitMaxHeight = false;
    /**
     * 360 dp converted to pixels once per instance; only onMeasure reads it, and only when
     * mLimitMaxHeight is set.
     */
    private final int mMaxHeight;
    private boolean mAdEnable = true;
    private int mBannerLevel = 1;
    private boolean mBannerLevelEnable = true;
    /**
     * Last visibility seen by onViewVisibleChanged, so repeated callbacks that do not change the
     * combined state are ignored.
     */
    private boolean mViewVisible;
    /**
     * Elapsed-realtime timestamp of the last switch to hidden; it stays 0 until the view is first
     * hidden.
     */
    private long mLastHideTime;
    /**
     * One minute, 60 000 ms, used both as the refresh delay and as the hidden-time threshold.
     */
    private static final long REFRESH_INTERVAL = 1000L * 60L;
    private final Runnable mAutoRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (mViewVisible) {
                AdmobAdPool loader = AdManager.getInstance().getAdLoader();
                // Skips the request when mAsyncListener is already waiting on this group, so a
                // refresh does not stack a second pending callback.
                if (!loader.hasCallback(mGroupName, mAsyncListener)) {
                    loader.requestAd(mGroupName, mOnlyUseLoaded, mAsyncListener);
                }
            }
        }
    };

    public BannerAdsContainer(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes override the field initialisers; without attrs the defaults stay:
     * auto-control on, ads enabled, level 1, level check on and no height limit.
     */
    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AdResources.Styleable.BannerAdsContainer);
            mGroupName = array.getString(AdResources.Styleable.BannerAdsContainer_groupName);
            mAutoControl = array.getBoolean(AdResources.Styleable.BannerAdsContainer_autoControl, mAutoControl);
            mOnlyUseLoaded = array.getBoolean(AdResources.Styleable.BannerAdsContainer_onlyUseLoaded, false);
            mLimitMaxHeight = array.getBoolean(AdResources.Styleable.BannerAdsContainer_limitMaxHeight, mLimitMaxHeight);
            mAdEnable = array.getBoolean(AdResources.Styleable.BannerAdsContainer_adEnable, mAdEnable);
            mBannerClassify = array.getString(AdResources.Styleable.BannerAdsContainer_bannerClassify);
            mBannerLevel = array.getInt(AdResources.Styleable.BannerAdsContainer_bannerLevel, mBannerLevel);
            mBannerLevelEnable = array.getBoolean(AdResources.Styleable.BannerAdsContainer_bannerLevelEnable, mBannerLevelEnable);
            array.recycle();
        }

        // Gives isBannerEnabled a classify string when none was set in XML.
        if (mBannerClassify == null) {
            mBannerClassify = "none";
        }
        setOrientation(VERTICAL);
        mMaxHeight = DensityUtils.dp2px(context, 360.0F);

        if (getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // Before attachment getWindowVisibility reports GONE, so this usually starts false and a
        // later window-visibility callback flips it.
        mViewVisible = isViewVisible();
    }


    private void onViewVisibleChanged() {
        boolean newVisible = isViewVisible();
        if (mViewVisible == newVisible) {
            return;
        }
        mViewVisible = newVisible;
        // The hide time is stored before the permission check so it is there whenever the view
        // becomes visible again.
        if (!mViewVisible) {
            mLastHideTime = SystemClock.elapsedRealtime();
        }

        if (!isBannerAdAllowed()) {
            return;
        }
        if (mViewVisible) {
            // A container that becomes visible without a shown ad schedules nothing here.
            if (isAdsShown()) {
                // Cleared first so at most one refresh is pending.
                removeCallbacks(mAutoRefreshTask);

                // Hidden for 90 000 ms gives a delta of 90 000, which is over 60 000, so the task
                // runs after 2 s; hidden for 20 000 ms waits the full 60 s. With mLastHideTime
                // still 0, the delta is the time since boot, which normally takes the 2 s branch.
                long time = SystemClock.elapsedRealtime();
                long delta = time - mLastHideTime;
                if (delta > REFRESH_INTERVAL) {
                    postDelayed(mAutoRefreshTask, 2 * 1000);
                } else {
                    postDelayed(mAutoRefreshTask, REFRESH_INTERVAL);
                }
            }
        }
    }

    /**
     * The old agent is released before the new one gets the listener, the container and its
     * tryShow call, and a visible container restarts the one-minute refresh countdown.
     */
    private void showAdmobBanner(BannerAdAgent agent) {
        if (mBannerAdAgent != null) {
            mBannerAdAgent.release();
        }
        mBannerAdAgent = agent;
        if (mOnAdListener != null) {
            mBannerAdAgent.addListener(mOnAdListener);
        }
        mBannerAdAgent.setContainer(this);
        mBannerAdAgent.tryShow();
        if (mViewVisible) {
            removeCallbacks(mAutoRefreshTask);
            postDelayed(mAutoRefreshTask, REFRESH_INTERVAL);
        }
        if (DebugFlags.DEBUG) {
            Log.e("BannerAdsContainer", mBannerAdAgent.toString() + " Banner类型广告已放入ViewGroup!");
        }
    }

    /**
     * The child check runs first, so mBannerAdAgent is only read when a child exists; any other
     * agent state counts as not shown.
     */
    public boolean isAdsShown() {
        if (getChildCount() == 0) {
            return false;
        }
        int state = mBannerAdAgent.getState();

        return state == AdAgent.STATE_LOADED
                || state == AdAgent.STATE_USED
                || state == AdAgent.STATE_OPENED
                || state == AdAgent.STATE_CLOSED;
    }

    /**
     * Both the per-view flag and the stored preference for this classify and level must allow
     * banners.
     */
    public boolean isBannerAdAllowed() {
        return mAdEnable && AdPreferences.isBannerEnabled(mBannerClassify, mBannerLevel, mBannerLevelEnable);
    }


    /**
     * Checks the window and this view's own visibility flag; getVisibility does not see a hidden
     * ancestor.
     */
    public boolean isViewVisible() {
        return getWindowVisibility() == VISIBLE && getVisibility() == VISIBLE;
    }

    /**
     * Only starts the request; the ad, or null when none is found, arrives later in
     * mAsyncListener.
     */
    public void loadNextAd() {
        if (DebugFlags.DEBUG)
            Log.e("lebing", "loadNextAd " + "mAdEnable:" + mAdEnable +" mBannerClassify:" + mBannerClassify + " mBannerLevel:" + mBannerLevel + " mBannerLevelEnable:" + mBannerLevelEnable + " levelEnable:" + AdPreferences.isBannerEnabled(mBannerClassify, mBannerLevel, mBannerLevelEnable));
        if (!isBannerAdAllowed()) {
            return;
        }
        AdmobAdPool admobAdPool = AdManager.getInstance().getAdLoader();
        admobAdPool.requestAd(mGroupName, mOnlyUseLoaded, mAsyncListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor nothing is registered or loaded.
        if (!isInEditMode()) {
            AttachedViewRegistry.attach(this);
            if (mAutoControl) {
                show();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of screen width in dp, compared with the width the current agent was built
        // for, reloads. Rotating from 411 to 731 dp releases and requests again, while a change
        // that keeps the width does nothing.
        if (isBannerAdAllowed() && mAutoControl && mBannerAdAgent != null) {
            if (mBannerAdAgent.getScreenWidthDp() != newConfig.screenWidthDp) {
                if (DebugFlags.DEBUG) {
                    Log.e("BannerAdsContainer", "Banner宽高已改变 重新加载! newWidth:" + newConfig.screenWidthDp);
                }
                release();
                loadNextAd();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            AttachedViewRegistry.detach(this);
            if (mAutoControl) {
                release();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after the normal measure so children have measured heights. With the 360 dp limit
        // at density 2, that is 720 px, so a child measured at 800 px causes the agent to be
        // released and every child removed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isBannerAdAllowed() && !isInEditMode() && mLimitMaxHeight) {
            if (mMaxHeight > 0) {
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    height = Math.max(height, getChildAt(i).getMeasuredHeight());
                }
                if (height > mMaxHeight) {
                    BannerAdAgent agent = mBannerAdAgent;
                    if (agent != null) {
                        agent.release();
                    }
                    if (getChildCount() > 0) {
                        removeAllViews();
                    }
                    // Measures again so the container's own size reflects the now empty layout
                    // rather than the oversized ad.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    if (DebugFlags.DEBUG) {
                        Log.e("BannerAdsContainer", "mGroupName:" + mGroupName + " Banner广告实际高度" + height + " 超出最大高度" + mMaxHeight + ", 已被移除!");
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Forwards the new size to the optional listener.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnViewSizeChangeListener != null) {
            mOnViewSizeChangeListener.onViewSizeChanged(w, h);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both visibility callbacks feed the same check, which ignores calls that leave the
        // combined state unchanged.
        onViewVisibleChanged();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        onViewVisibleChanged();
    }

    /**
     * Leaves mBannerAdAgent pointing to the released agent. It also drops any pending refresh and
     * unregisters mAsyncListener from the pool for the current group, so a late answer is not
     * delivered here.
     */
    public void release() {
        if (DebugFlags.DEBUG) {
            Log.e("BannerAdsContainer", "mGroupName:" + mGroupName + " Banner类型广告已release!");
        }
        if (mBannerAdAgent != null) {
            mBannerAdAgent.release();
        }
        removeCallbacks(mAutoRefreshTask);
        AdManager.getInstance().getAdLoader().removeCallback(mGroupName, mAsyncListener);
    }

    /**
     * These setters only store values; they take effect at the next check or request and do not
     * load or release anything themselves.
     */
    public void setAdEnable(boolean adEnable) {
        mAdEnable = adEnable;
    }

    public void setAutoControl(boolean autoControl) {
        mAutoControl = autoControl;
    }

    public void setBannerClassify(String bannerClassify) {
        this.mBannerClassify = bannerClassify;
    }

    public void setBannerLevel(int bannerLevel) {
        this.mBannerLevel = bannerLevel;
    }

    public void setBannerLevelEnable(boolean bannerLevelEnable) {
        this.mBannerLevelEnable = bannerLevelEnable;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    /**
     * Does nothing with its argument.
     */
    @Deprecated
    public void setLoadNextAd(boolean loadNextAd) {
    }

    /**
     * Also applied to any agent installed later by showAdmobBanner.
     */
    public void setOnAdListener(AdStateListener l) {
        mOnAdListener = l;
        if (mBannerAdAgent != null) {
            mBannerAdAgent.addListener(l);
        }
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener l) {
        mOnViewSizeChangeListener = l;
    }

    public void setOnlyUseLoaded(boolean onlyUseLoaded) {
        mOnlyUseLoaded = onlyUseLoaded;
    }

    /**
     * Same as loadNextAd.
     */
    public void show() {
        loadNextAd();
    }

    /**
     * Receives pool answers for this container, including refresh requests, and checks each in
     * order: banners allowed, non-null, banner type, matching width.
     */
    private final AdmobAdPool.AdReadyCallback mAsyncListener = new AdmobAdPool.AdReadyCallback() {

        @Override
        public void onAdmobAdReady(AdAgent adAgent) {
            if (DebugFlags.DEBUG) {
                Log.e("BannerAdsContainer", "mAsyncListener onAdmobAdReady :" + adAgent);
            }
            if (!isBannerAdAllowed()) {
                return;
            }
            // Null means the pool had no ad for this group.
            if (adAgent == null) {
                if (DebugFlags.DEBUG) {
                    Log.e("BannerAdsContainer", "mGroupName:" + mGroupName + " 没有找到Banner类型广告!");
                }
                return;
            }
            // type 1 is banner
            if (adAgent.getType() != 1) {
                if (DebugFlags.DEBUG) {
                    Log.e("BannerAdsContainer", adAgent.toString() + " 不是Banner类型广告!");
                }
                return;
            }

            BannerAdAgent admobBannerAd = (BannerAdAgent) adAgent;
            // An ad built for another screen width, for example 411 dp while the screen is now 731
            // dp, is not shown; this same callback asks the pool again instead.
            int currentWidth = getContext().getResources().getConfiguration().screenWidthDp;
            if (currentWidth != admobBannerAd.getScreenWidthDp()) {
                if (DebugFlags.DEBUG) {
                    Log.e("BannerAdsContainer", adAgent.toString() + " Banner宽高不符合! currentScreenWidth:" + currentWidth + " AdWidth:" + admobBannerAd.getScreenWidthDp());
                }
                AdManager.getInstance().getAdLoader().requestAd(mGroupName, mOnlyUseLoaded, this);
                return;
            }

            showAdmobBanner(admobBannerAd);
        }
    };
}
