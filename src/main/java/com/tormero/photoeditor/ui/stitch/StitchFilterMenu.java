/*
 * Runs a tabbed menu page for the stitch screen that hosts filter, adjust and glitch sub-pages in
 * a pager the user cannot swipe, linked to a TabLayout. The page in front is tracked in
 * currentPagerItem. It is updated on each page selection, and show(), hide() and onBackPressed()
 * act only on it. On each selection, all three sub-pages have their seek bar or filter controls
 * shown or hidden according to whether they are the selected one. show() also refreshes the data
 * of all three sub-pages.
 */
package com.tormero.photoeditor.ui.stitch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.stitch.StitchView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class StitchFilterMenu extends MenuPage implements View.OnClickListener {

    private StitchActivity mActivity;
    private StitchView stitchView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<BasePage> pagerItems;
    private BasePage currentPagerItem;
    private List<String> titles;

    /**
     * initView runs after mActivity and stitchView are set, because the sub-pages built there take
     * both.
     */
    public StitchFilterMenu(StitchActivity context, StitchView stitchView) {
        super(context);
        this.mActivity = context;
        this.stitchView = stitchView;
        initView();
    }

    @Override
    public int getHeight() {
        // This menu is 158dp tall, converted to pixels.
        return DensityUtils.dp2px(mActivity, 158.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.stitch_filter_menu;
    }

    @Override
    public void initView() {
        ((ImageView) view.findViewById(AppResources.IdRes.filter_menu_close)).setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(AppResources.IdRes.tab_layout);
        viewPager = (NoScrollViewPager) view.findViewById(AppResources.IdRes.view_pager);
        StitchFilterPager filterPager = new StitchFilterPager(mActivity, stitchView);
        StitchAdjustPager adjustPager = new StitchAdjustPager(mActivity, stitchView);
        StitchGlitchMenu stitchGlitchMenu = new StitchGlitchMenu(mActivity, stitchView);

        // The order matters. onPageSelected casts indices 0, 1 and 2 to these exact types, and the
        // titles below must line up with it.
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(adjustPager);
        pagerItems.add(stitchGlitchMenu);

        titles = new ArrayList<>();
        titles.add(mActivity.getString(AppResources.StringRes.filter_title));
        titles.add(mActivity.getString(AppResources.StringRes.adjust_title));
        titles.add(mActivity.getString(AppResources.StringRes.glitch_title));

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(mainPagerAdapter);
        // Swiping is turned off, so pages change only through the tabs or setCurrentPager().
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity,
                DensityUtils.dp2px(mActivity, 60.0F), DensityUtils.dp2px(mActivity, 2.0F)));
        TabLayoutUtils.applyTabStyle(tabLayout);
        // The cast requires the tab layout's parent to be a LinearLayout. The 48dp side margins
        // inset the tabs.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(mActivity, 48.0F);
        layoutParams.rightMargin = DensityUtils.dp2px(mActivity, 48.0F);
        tabLayout.setLayoutParams(layoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each sub-page is told whether it is now selected, so only the selected page
                // shows its controls.
                currentPagerItem = pagerItems.get(position);
                ((StitchFilterPager) pagerItems.get(0)).showSeekBarLayout(position == 0);
                ((StitchAdjustPager) pagerItems.get(1)).showSeekBarLayout(position == 1);
                ((StitchGlitchMenu) pagerItems.get(2)).setFilterVisible(position == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager does not call onPageSelected for its first page, so the first item is recorded
        // here by hand.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public void hide() {
        // Only the controls of the visible sub-page are hidden, since the others were already
        // hidden on page change.
        if (currentPagerItem instanceof StitchFilterPager) {
            ((StitchFilterPager) currentPagerItem).showSeekBarLayout(false);
        } else if (currentPagerItem instanceof StitchAdjustPager) {
            ((StitchAdjustPager) currentPagerItem).showSeekBarLayout(false);
        } else if (currentPagerItem instanceof StitchGlitchMenu) {
            ((StitchGlitchMenu) currentPagerItem).setFilterVisible(false);
        }
    }

    @Override
    public void show() {
        // Every sub-page reloads its data, not only the visible one, so switching tabs later shows
        // current values.
        for (BasePage pagerItem : pagerItems) {
            pagerItem.refreshData();
        }

        if (currentPagerItem instanceof StitchFilterPager) {
            ((StitchFilterPager) currentPagerItem).showSeekBarLayout(true);
        } else if (currentPagerItem instanceof StitchAdjustPager) {
            ((StitchAdjustPager) currentPagerItem).showSeekBarLayout(true);
        } else if (currentPagerItem instanceof StitchGlitchMenu) {
            ((StitchGlitchMenu) currentPagerItem).setFilterVisible(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // currentPagerItem is set in initView, so the back press always has a page to go to.
        return currentPagerItem.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    public void setCurrentPager(int position) {
        // Selecting a different page fires onPageSelected, which updates currentPagerItem and the
        // controls.
        viewPager.setCurrentItem(position);
    }

}
