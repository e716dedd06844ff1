/*
 * Shows a bottom sticker panel for the page given by mDataForPage. Tabs are paired with a
 * ViewPager2 of sticker categories, which load on a background thread. Choosing a sticker stores
 * it in FuDataHelper for that page. The store is then read back to refresh page borders, the "no
 * effect" button and the description. Otto bus events keep the panel in step with sticker changes,
 * category list changes and finished downloads. These subscriptions hold only between
 * onActivityCreated and onActivityDestroyed. A sticker left in ObjectCache is applied, or
 * downloaded first, right after the panel attaches.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.res.ColorStateList;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.ObjectCache;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.adapter.EffectGroupAdapter;
import com.tormero.camera.activity.camera.adapter.StickerItemAdapter;
import com.tormero.camera.dialog.DialogStickerDownload;
import com.tormero.camera.model.download.DownloadEvent;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.state.ToggleState;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.event.MainThreadBus;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.beauty.StickerHolder;
import com.tormero.face.beauty.StickerItemFactory;
import com.tormero.face.sticker.StickerLoader;
import com.tormero.face.camera.IndexHolder;
import com.tormero.face.entity.StickerItem;

import java.util.List;

public class StickerBottomOverlay extends BaseBottomOverlay implements View.OnClickListener, StickerItemAdapter.StickerItemSelectListener {
    private static final String TAG = "StickerBottomOverlay";
    private EffectGroupAdapter mStickerPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager2 mStickerViewPager;
    /**
     * True only while a scroll that began with a drag is in progress; the tab listener uses it to
     * choose between an animated and an instant page change.
     */
    private boolean mSmoothScroll;

    /**
     * Name of the category page to open once the categories load. It must be set before that load
     * finishes to take effect.
     */
    private String mStickerViewType = "none";
    /**
     * -1 on the camera page, otherwise the stored "resize" preference, which defaults to 0. It
     * selects which categories StickerItemFactory returns.
     */
    private final int mPreviewRatio;
    private View mEffectNoneView;

    public StickerBottomOverlay(BaseActivity activity, BottomOverlayManager cameraBottomController, TakenButton takeButton) {
        super(activity, cameraBottomController, takeButton);
        mPreviewRatio = mDataForPage == 0 ? -1 : FuDataPreferences.getInstance().getInt("resize", 0);
    }

    /**
     * If FuDataHelper rejects the sticker, nothing is refreshed. Otherwise the same refresh as the
     * bus event runs. A sticker whose screen is not -1 also posts an IndexHolder for that screen.
     */
    private void onStickerItemSelected(StickerItem stickerItem, boolean isUserSelected) {
        if (!FuDataHelper.getInstance().setSticker(mDataForPage, stickerItem, isUserSelected)) {
            if (DebugFlags.DEBUG) {
                Log.e(TAG, "onStickerItemSelected failed:" + stickerItem.getBundleName());
            }
            return;
        }
        onCurrentStickerChanged(null);

        if (stickerItem.getScreen() != -1) {
            MainThreadBus.getInstance().post(new IndexHolder(stickerItem.getScreen()));
        }
    }

    /**
     * The "no effect" button is enabled only while the page's current sticker is a real effect.
     */
    private void resetRecoverState() {
        if (mEffectNoneView != null) {
            boolean enable = !FuDataHelper.getInstance().getSticker(mDataForPage).isNoEffect();
            mEffectNoneView.setEnabled(enable);
        }
    }

    @Override
    public void attachToWindow(FrameLayout parent, boolean show) {
        super.attachToWindow(parent, show);
        // 贴纸
        Object value = ObjectCache.get("KEY_START_FOR_EFFECT", false);
        if (value instanceof StickerItem) {
            StickerItem item = (StickerItem) value;
            ObjectCache.get("KEY_START_FOR_EFFECT", true);
            // Posting runs the choice after the current attach pass. With download state 3 the
            // sticker is applied at once as a non-user choice. In any other state it is stored as
            // the current sticker, its download starts and a download dialog opens.
            parent.post(() -> {
                if (StickerDownloads.getDownloadState(item) == 3) {
                    onStickerItemSelected(item, false);
                } else {
                    FuDataHelper.getInstance().setCurrentSticker(mDataForPage, item);
                    StickerDownloads.download(item, null);
                    DialogStickerDownload.create(item).show(mActivity.getSupportFragmentManager(), null);
                }
            });
        }
    }

    @Override
    protected View createRootView() {
        View rootView = mActivity.getLayoutInflater().inflate(R.layout.layout_sticker_control, null);
        View containerView = rootView.findViewById(R.id.sticker_container);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        // Height is 60% of the gap between the long and short screen sides: 2340x1080 gives
        // (2340-1080)*0.6 = 756 px.
        layoutParams.height = (int) ((ScreenUtils.getLongSide(mActivity) - ScreenUtils.getShortSide(mActivity)) * 0.6f);
        containerView.setLayoutParams(layoutParams);

        mStickerPagerAdapter = new EffectGroupAdapter(mDataForPage, mActivity, this);
        mStickerViewPager = rootView.findViewById(R.id.effect_view_pager);
        mStickerViewPager.setAdapter(mStickerPagerAdapter);
        mStickerViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private int lastState = ViewPager2.SCROLL_STATE_IDLE;

            // Smooth tab switching only while a scroll started by dragging is in progress
            @Override
            public void onPageScrollStateChanged(int state) {
                // A scroll counts as a drag only if it starts from idle with DRAGGING.
                // IDLE→DRAGGING→SETTLING keeps true until IDLE resets it. A programmatic
                // IDLE→SETTLING stays false.
                if (lastState == ViewPager2.SCROLL_STATE_IDLE) {
                    mSmoothScroll = state == ViewPager2.SCROLL_STATE_DRAGGING;
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mSmoothScroll = false;
                }
                lastState = state;
            }
        });
        mTabLayout = rootView.findViewById(R.id.effect_tab_layout);
        mEffectNoneView = rootView.findViewById(R.id.effect_none);
        mEffectNoneView.setOnClickListener(this);
        // Without a take button, the space kept for it is removed.
        if (mTakeButton == null) {
            rootView.findViewById(R.id.take_button_space).setVisibility(View.GONE);
        }
        resetRecoverState();

        final long startTime = SystemClock.elapsedRealtime();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List list = StickerItemFactory.getStickerCategories(mPreviewRatio);
                // Groups are shown no sooner than 300 ms after createRootView began. A load of 120
                // ms waits 180 ms more, and a 500 ms load shows at once.
                long delay = Math.max(0, 300 - (SystemClock.elapsedRealtime() - startTime));
                MainThreadRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStickerPagerAdapter.setGroups(list);
                        updateString();

                        // The page change is posted to the pager so it runs after the new groups
                        // are laid out. It jumps without animation.
                        final int index = StickerItemFactory.findIndexByName(list, mStickerViewType);
                        mStickerViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                mStickerViewPager.setCurrentItem(index, false);
                            }
                        });
                    }
                }, delay);
            }
        });
        StickerLoader.loadConfigIfNeeded();
        return rootView;
    }

    @Override
    public void explainTag(PanelStyle theme, Object tag, View view) {
        super.explainTag(theme, tag, view);
        if ("bottomBackground".equals(tag)) {
            view.setBackgroundColor(theme.getSideColor());
        } else if ("effectNoneView".equals(tag)) {
            // White while enabled, translucent white while disabled, which matches
            // resetRecoverState's enabled flag.
            ColorStateList colorStateList = StateDrawableUtil.createEnabledDisabledColorStateList(0xFFFFFFFF, 0x4FFFFFFF);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("effectTabLayout".equals(tag)) {
            ColorStateList colorStateList = StateDrawableUtil.createTextColorStateList(0xFFFFFFFF, theme.getBackgroundColor());
            TabLayout tabLayout = (TabLayout) view;
            tabLayout.setTabIconTint(colorStateList);
            tabLayout.setTabTextColors(0xFFFFFFFF, theme.getBackgroundColor());
        } else if ("expandedBackground".equals(tag)) {
            ViewBackgroundUtil.setBackground(view, theme.getScrimDrawable(getOverlayType()));
        } else if ("dividerView".equals(tag)) {
            view.setBackgroundColor(0x1affffff);
        }
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_STICKER;
    }

    @Override
    public int[] getTakeButtonLocation() {
        // The button here is smaller (48dp) and sits 8dp above the navigation bar, whatever the
        // screen ratio.
        int[] location = new int[4];
        location[0] = DensityUtils.dpToPx(mActivity, 48);
        location[1] = location[0];
        location[2] = DensityUtils.dpToPx(mActivity, 8) + mNavigationHeight;
        location[3] = 0xFF;
        return location;
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // Registration makes the @Subscribe methods below receive bus events; onActivityDestroyed
        // undoes it.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the "no effect" view uses this listener, so any click clears the page's sticker.
        // The "BORDER" payload then asks every page to refresh its selection marks.
        FuDataHelper.getInstance().clearSticker(mDataForPage);
        resetRecoverState();
        if (mStickerPagerAdapter != null) {
            mStickerPagerAdapter.notifyItemRangeChanged(0, mStickerPagerAdapter.getItemCount(), "BORDER");
        }
    }

    @com.squareup.otto.Subscribe
    public void onCurrentStickerChanged(StickerHolder stickerHolder) {
        resetRecoverState();
        if (mStickerPagerAdapter != null) {
            mStickerPagerAdapter.notifyItemRangeChanged(0, mStickerPagerAdapter.getItemCount(), "BORDER");
        }
        StickerItem item = FuDataHelper.getInstance().getSticker(mDataForPage);
        if (item.getDescription() != 0) {
            mActivity.showDescription(mActivity.getString(item.getDescription()));
        } else {
            mActivity.showDescription(null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onStickerGroupListChanged(ToggleState state) {
        // Only an enabled state reloads, and only after the root view has built the adapter.
        // Invalid stickers are cleared and categories rebuilt off the main thread, then the tabs
        // and button are refreshed on it.
        if (state.getEnabled()) {
            if (mStickerPagerAdapter != null) {
                BackgroundExecutor.getExecutor().execute(() -> {
                    FuDataHelper.getInstance().clearInvalidStickers();
                    final List groups = StickerItemFactory.getStickerCategories(mPreviewRatio);
                    MainThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mStickerPagerAdapter.setGroups(groups);
                            updateString();
                            resetRecoverState();
                        }
                    });
                });
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onStickerItemDownloaded(DownloadEvent event) {
        if (event.isSuccess()) {
            // Only a successful download that StickerItemFactory adds to the current groups
            // refreshes anything, and then only the first page.
            if (mStickerPagerAdapter != null && StickerItemFactory.addMatchingSticker(mStickerPagerAdapter.getGroups(), event.getUrl())) {
                if (mStickerPagerAdapter != null) {
                    mStickerPagerAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    @Override
    public void onStickerItemSelected(StickerItem item) {
        onStickerItemSelected(item, true);
    }

    public void setStickerViewType(String stickerViewType) {
        this.mStickerViewType = stickerViewType;
    }

    @Override
    public void updateString() {
        if (mTabLayout != null) {
            // A new mediator is built on each call with auto-refresh off, so tab titles follow
            // setGroups only through this method.
            new TabLayoutMediator(mTabLayout, mStickerViewPager, false, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(mStickerPagerAdapter.getGroupTitle(position));
                }
            }).attach();
            // The mediator's own tab listener is removed and replaced with one that animates only
            // when mSmoothScroll is true. Tapping a tab therefore jumps, while a drag-driven
            // change scrolls smoothly.
            mTabLayout.clearOnTabSelectedListeners();
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mStickerViewPager.setCurrentItem(tab.getPosition(), mSmoothScroll);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }
}
