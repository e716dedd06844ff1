/*
 * Hosts a tabbed overlay whose three pages, filter, adjust and glitch, each edit the StickerView's
 * sticker. The pages sit in a NoScrollViewPager linked to a TabLayout. pagerItems and titles are
 * filled in the same order, and showSeekBarLayout casts entries 0, 1 and 2 to fixed types, so that
 * order must not change. Selecting a tab records the page and makes only that page's controls
 * visible. show refreshes all three pages before revealing the panel. Back presses go to the
 * current page, and the close button goes through the activity's own back handling.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class CollageOverlayFilterMenu implements View.OnClickListener {
    private CollageActivity mActivity;
    private StickerView stickerView;

    private ViewGroup layoutFilterMenu;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private List<BasePage> pagerItems;
    private List<String> titles;

    private BasePage currentPagerItem;

    public CollageOverlayFilterMenu(CollageActivity activity, StickerView stickerView) {
        this.mActivity = activity;
        this.stickerView = stickerView;

        this.layoutFilterMenu = (ViewGroup) activity.findViewById(AppResources.IdRes.layout_filter_menu);
        // Returning true swallows touches on the panel so they do not reach views underneath.
        this.layoutFilterMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.layoutFilterMenu.findViewById(AppResources.IdRes.filter_close).setOnClickListener(this);
        this.tabLayout = this.layoutFilterMenu.findViewById(AppResources.IdRes.tab_layout);
        this.viewPager = this.layoutFilterMenu.findViewById(AppResources.IdRes.view_pager);

        CollageOverlayFilterPager stickerFilterPager = new CollageOverlayFilterPager(activity, stickerView);
        StickerAdjustPanel stickerAdjustPanel = new StickerAdjustPanel(activity, stickerView);
        StickerGlitchPanel stickerGlitchPanel = new StickerGlitchPanel(activity, stickerView);

        pagerItems = new ArrayList<>();
        pagerItems.add(stickerFilterPager);
        pagerItems.add(stickerAdjustPanel);
        pagerItems.add(stickerGlitchPanel);

        // Titles are added in the same order as pagerItems: filter, adjust, glitch.
        this.titles = new ArrayList<>();
        titles.add(activity.getString(AppResources.StringRes.filter));
        titles.add(activity.getString(AppResources.StringRes.adjust));
        titles.add(activity.getString(AppResources.StringRes.glitch));
        this.viewPager.setAdapter(new MainPagerAdapter(activity, pagerItems, titles));
        //禁止滑动
        this.viewPager.setScrollable(false);
        this.viewPager.setAnimation(false);
        this.tabLayout.setupWithViewPager(viewPager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60f), DensityUtils.dp2px(activity, 2f)));
        TabLayoutUtils.setTabLayoutStyle(this.tabLayout);
        // The cast requires the TabLayout's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        ll.leftMargin = DensityUtils.dp2px(activity, 48f);
        ll.rightMargin = DensityUtils.dp2px(activity, 48f);
        this.tabLayout.setLayoutParams(ll);


        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes pagerItems directly, so tab order and list order must
                // match.
                currentPagerItem = pagerItems.get(position);
                showSeekBarLayout(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts at page 0 so that onBackPressed and showSeekBarLayout have a page before any
        // selection callback.
        this.currentPagerItem = this.pagerItems.get(0);
    }

    /**
     * 显示SeekBarLayout
     *
     * @param isShow true显示，false隐藏
     */
    private void showSeekBarLayout(boolean isShow) {
        // Worked cases: with the glitch page current, the filter seek bar and the adjust panel are
        // hidden and glitch is shown. With filter or adjust current, that one is shown and
        // execution falls through to hide glitch. With an unknown type, nothing changes. With
        // isShow false, all three are hidden.
        if (isShow) {
            if (currentPagerItem instanceof CollageOverlayFilterPager) {
                ((CollageOverlayFilterPager) this.pagerItems.get(0)).showSeekBarLayout(true);
                ((StickerAdjustPanel) this.pagerItems.get(1)).setPanelVisible(false);
            } else if (currentPagerItem instanceof StickerAdjustPanel) {
                ((CollageOverlayFilterPager) this.pagerItems.get(0)).showSeekBarLayout(false);
                ((StickerAdjustPanel) this.pagerItems.get(1)).setPanelVisible(true);
            } else if (currentPagerItem instanceof StickerGlitchPanel) {
                ((CollageOverlayFilterPager) this.pagerItems.get(0)).showSeekBarLayout(false);
                ((StickerAdjustPanel) this.pagerItems.get(1)).setPanelVisible(false);

                ((StickerGlitchPanel) this.pagerItems.get(2)).setPanelVisible(true);
                // The early return is needed; falling through would reach the last line and hide
                // the glitch panel just shown.
                return;
            } else {
                return;
            }
        } else {
            ((CollageOverlayFilterPager) this.pagerItems.get(0)).showSeekBarLayout(false);
            ((StickerAdjustPanel) this.pagerItems.get(1)).setPanelVisible(false);
        }
        ((StickerGlitchPanel) this.pagerItems.get(2)).setPanelVisible(false);
    }

    public boolean isShow() {
        return layoutFilterMenu != null && layoutFilterMenu.isShown();
    }

    /**
     * 按下返回键
     */
    public boolean onBackPressed() {
        // The current page's answer is returned unchanged: true means the page handled back, for
        // example by closing its own seek bar.
        boolean isSeekBarShow = this.currentPagerItem.onBackPressed();
        if (isSeekBarShow) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the activity's back handling rather than hiding the panel directly.
        mActivity.onBackPressed();
    }

    /**
     * 显示或隐藏
     *
     * @param isShow true显示，false隐藏
     */
    public void show(boolean isShow) {
        int visibility = View.GONE;
        if (isShow) {
            // All three pages refresh before the panel becomes visible, not only the current one.
            this.pagerItems.get(0).refreshData(); //刷新
            this.pagerItems.get(1).refreshData(); //刷新
            this.pagerItems.get(2).refreshData(); //刷新

            visibility = View.VISIBLE;
        }
        this.layoutFilterMenu.setVisibility(visibility);
        // Hiding also hides every page's controls, and showing reveals only those of the current
        // page.
        this.showSeekBarLayout(isShow);
    }
}
