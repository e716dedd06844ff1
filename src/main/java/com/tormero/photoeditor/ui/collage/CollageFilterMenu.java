/*
 * Shows the collage filter menu: a tab bar over a pager of three pages (filter, adjust and glitch)
 * that can only be changed through the tabs. currentPagerItem tracks the visible page and receives
 * back presses. Changing the page turns on only that page's extra controls, while show and hide
 * toggle the controls of the current page. While the menu is open, collage swapping is turned off
 * and each page refreshes its data.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class CollageFilterMenu extends MenuPage implements View.OnClickListener {
    private CollageActivity mActivity;
    private CollageView collageView;
    private List<String> titles;
    private List<BasePage> pagerItems;
    private BasePage currentPagerItem;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    public CollageFilterMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.mActivity = activity;
        this.collageView = collageView;
        initView();
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.collage_filter_menu;
    }

    @Override
    public int getHeight() {
        // Fixed menu height of 158dp converted to pixels.
        return DensityUtils.dpToPx(mActivity, 158);
    }

    @Override
    public void initView() {
        ImageView cancel = view.findViewById(AppResources.IdRes.btn_close);
        cancel.setOnClickListener(this);

        tabLayout = (TabLayout) view.findViewById(AppResources.IdRes.tab_layout);
        viewPager = (NoScrollViewPager) view.findViewById(AppResources.IdRes.view_pager);
        CollageFilterPager filterPager = new CollageFilterPager(mActivity, collageView);
        CollageAdjustMenu adjustMenu = new CollageAdjustMenu(mActivity, collageView);
        GlitchFilterPanel glitchFilterPanel = new GlitchFilterPanel(mActivity,collageView);
        pagerItems = new ArrayList<>();
        // The order of these pages matters: onPageSelected casts indexes 0, 1 and 2 to these exact
        // types, and the titles below must follow the same order.
        pagerItems.add(filterPager);
        pagerItems.add(adjustMenu);
        pagerItems.add(glitchFilterPanel);

        titles = new ArrayList<>();
        titles.add(mActivity.getString(AppResources.StringRes.tab_filter));
        titles.add(mActivity.getString(AppResources.StringRes.tab_adjust));
        titles.add(mActivity.getString(AppResources.StringRes.tab_glitch));

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(pagerAdapter);
        // Turns off swiping between pages and page animation, so pages change through the tabs or
        // setCurrentPager.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);

        // Builds the tabs from the adapter's titles and keeps tab selection and the visible page
        // in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity, DensityUtils.dpToPx(mActivity, 60), DensityUtils.dpToPx(mActivity, 2)));
        TabLayoutUtils.applyTabStyle(tabLayout);
        // The cast works only if the tab bar's parent is a LinearLayout; the tabs are inset by
        // 48dp on each side.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lp.leftMargin = DensityUtils.dpToPx(mActivity, 48);
        lp.rightMargin = DensityUtils.dpToPx(mActivity, 48);
        tabLayout.setLayoutParams(lp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page's controls are switched on only when its index matches; for example,
                // position 1 turns on the adjust controls and turns off the filter seek bar and
                // the glitch panel.
                currentPagerItem = pagerItems.get(position);
                ((CollageFilterPager) pagerItems.get(0)).showSeekBarLayout(position == 0);
                ((CollageAdjustMenu) pagerItems.get(1)).setControlsVisible(position == 1);
                ((GlitchFilterPanel) pagerItems.get(2)).setPanelVisible(position == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tracked page starts at index 0, matching the pager's first page before any
        // onPageSelected call.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is passed to whichever page is visible, and that page's result decides
        // whether the press is consumed.
        return currentPagerItem.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener, so any click hides the menu.
        mActivity.hideMenu();
    }

    public void setCurrentPager(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void show() {
        // Collage swapping is off while the menu is open, and invalidate redraws the collage with
        // that state.
        collageView.setSwapEnabled(false);
        collageView.invalidate();
        for (BasePage pager : pagerItems) {
            pager.refreshData();
        }
        // After every page has refreshed its data, only the current page's controls are shown.
        if (currentPagerItem instanceof CollageFilterPager) {
            ((CollageFilterPager) currentPagerItem).showSeekBarLayout(true);
        } else if (currentPagerItem instanceof CollageAdjustMenu) {
            ((CollageAdjustMenu) currentPagerItem).setControlsVisible(true);
        } else if (currentPagerItem instanceof GlitchFilterPanel) {
            ((GlitchFilterPanel) currentPagerItem).setPanelVisible(true);
        }
    }

    @Override
    public void hide() {
        // Hiding turns swapping back on and hides only the current page's controls, matching what
        // show turned on.
        collageView.setSwapEnabled(true);
        collageView.invalidate();
        if (currentPagerItem instanceof CollageFilterPager) {
            ((CollageFilterPager) currentPagerItem).showSeekBarLayout(false);
        } else if (currentPagerItem instanceof CollageAdjustMenu) {
            ((CollageAdjustMenu) currentPagerItem).setControlsVisible(false);
        } else if (currentPagerItem instanceof GlitchFilterPanel) {
            ((GlitchFilterPanel) currentPagerItem).setPanelVisible(false);
        }
    }
}
