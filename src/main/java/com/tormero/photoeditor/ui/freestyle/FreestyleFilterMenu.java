/*
 * Hosts three pages (filter, adjust, glitch) in a tabbed, non-swiping ViewPager over one
 * FreeStyleView. currentPagerItem tracks the selected page, and each page's own controls are shown
 * only while that page is selected and the menu is visible. show refreshes every page and reveals
 * the current page's controls; hide conceals them. Back presses are passed to the current page,
 * and the close button hides the whole menu.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class FreestyleFilterMenu extends MenuPage implements View.OnClickListener{

    private FreestyleActivity mActivity;
    private FreeStyleView freeStyleView;

    private BasePage currentPagerItem;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<BasePage> pagerItems;
    private List<String> titles;

    public FreestyleFilterMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.mActivity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    @Override
    public int getHeight() {
        return DensityUtils.dpToPx(mActivity, 158);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.freestyle_filter_menu;
    }

    @Override
    public void hide() {
        // Only the selected page's controls are hidden; the other pages' controls were already
        // hidden when selection moved away from them.
        if (currentPagerItem instanceof FreestyleFilterPager) {
            ((FreestyleFilterPager) currentPagerItem).showSeekBarLayout(false);
        } else if (currentPagerItem instanceof FreestyleAdjustMenu) {
            ((FreestyleAdjustMenu) currentPagerItem).setAdjustVisible(false);
        } else if (currentPagerItem instanceof GlitchFilterMenu) {
            ((GlitchFilterMenu) currentPagerItem).setMenuVisible(false);
        }
    }

    @Override
    public void initView() {
        view.findViewById(R.id.btn_filter_close).setOnClickListener(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // All three pages share the same activity and FreeStyleView; their order here sets the
        // indexes used by setCurrentPager and the casts in onPageSelected.
        FreestyleFilterPager filterPager = new FreestyleFilterPager(mActivity, freeStyleView);
        FreestyleAdjustMenu freestyleAdjustMenu = new FreestyleAdjustMenu(mActivity, freeStyleView);
        GlitchFilterMenu glitchFilterMenu = new GlitchFilterMenu(mActivity, freeStyleView);
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(freestyleAdjustMenu);
        pagerItems.add(glitchFilterMenu);
        titles = new ArrayList<>();
        titles.add(mActivity.getString(R.string.filter));
        titles.add(mActivity.getString(R.string.adjust));
        titles.add(mActivity.getString(R.string.glitch));
        MainPagerAdapter adapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(adapter);
        // Swiping and page animation are both turned off, so pages change only through the tabs or
        // setCurrentPager.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                mActivity, DensityUtils.dpToPx(mActivity, 60), DensityUtils.dpToPx(mActivity, 2)));
        TabLayoutUtils.applyTabStyle(tabLayout);
        // Adds 48 dp margins on both sides of the tab strip; the cast assumes the tab layout's
        // parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dpToPx(mActivity, 48);
        layoutParams.rightMargin = DensityUtils.dpToPx(mActivity, 48);
        tabLayout.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the new page and shows only that page's controls, hiding the other two;
                // the casts rely on the filter, adjust, glitch order above.
                currentPagerItem = pagerItems.get(position);
                ((FreestyleFilterPager) pagerItems.get(0)).showSeekBarLayout(position == 0);
                ((FreestyleAdjustMenu) pagerItems.get(1)).setAdjustVisible(position == 1);
                ((GlitchFilterMenu) pagerItems.get(2)).setMenuVisible(position == 2);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Set here so hide, show and onBackPressed have a page before any page selection event
        // arrives.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public boolean onBackPressed() {
        // Whether the back press is consumed is left to the selected page.
        return currentPagerItem.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    /**
     * Index 0 selects the filter page, 1 the adjust page and 2 the glitch page; the change
     * listener then updates the visible controls.
     */
    public void setCurrentPager(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void show() {
        // Every page is refreshed, not only the visible one, so switching tabs later shows current
        // data.
        for (BasePage pager : pagerItems) {
            pager.refreshData();
        }
        if (currentPagerItem instanceof FreestyleFilterPager) {
            ((FreestyleFilterPager) currentPagerItem).showSeekBarLayout(true);
        } else if (currentPagerItem instanceof FreestyleAdjustMenu) {
            ((FreestyleAdjustMenu) currentPagerItem).setAdjustVisible(true);
        } else if (currentPagerItem instanceof GlitchFilterMenu) {
            ((GlitchFilterMenu) currentPagerItem).setMenuVisible(true);
        }
    }
}
