/*
 * Hosts filter, adjust and glitch tabs for the template view group in a ViewPager that cannot be
 * swiped. currentPagerItem follows the selected tab: back presses go to it, and show or hide
 * toggle only its own controls. Showing disables swapping on the template group and refreshes
 * every page; hiding turns swapping back on. Selecting a tab shows that page's controls and hides
 * the other two.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.template.TemplateViewGroup;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class TemplateFilterMenu extends MenuPage implements View.OnClickListener {
    private TemplateViewGroup templateViewGroup;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<BasePage> pagerItems;
    private List<String> titles;
    private TemplateActivity mActivity;
    private BasePage currentPagerItem;

    public TemplateFilterMenu(TemplateActivity activity, TemplateViewGroup viewGroup) {
        super(activity);
        this.mActivity = activity;
        this.templateViewGroup = viewGroup;
        this.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_template_filter;
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is delegated to the selected page; initView sets currentPagerItem, so it
        // is never null after construction.
        return currentPagerItem.onBackPressed();
    }

    @Override
    public int getHeight() {
        return DensityUtils.dp2px(mActivity, 158.0F);
    }

    @Override
    public void show() {
        templateViewGroup.setSwapEnabled(false);
        for (BasePage pagerItem : pagerItems) {
            pagerItem.refreshData();
        }
        // Only the current page's controls are revealed; onPageSelected keeps the other pages'
        // controls hidden.
        if (currentPagerItem instanceof TemplateFilterPager) {
            ((TemplateFilterPager) currentPagerItem).showSeekBarLayout(true);
        } else if (currentPagerItem instanceof TemplateAdjustMenu) {
            ((TemplateAdjustMenu) currentPagerItem).setMenuVisible(true);
        } else if (currentPagerItem instanceof GlitchFilterPanel) {
            ((GlitchFilterPanel) currentPagerItem).setFilterVisible(true);
        }
    }

    @Override
    public void hide() {
        templateViewGroup.setSwapEnabled(true);
        if (currentPagerItem instanceof TemplateFilterPager) {
            ((TemplateFilterPager) currentPagerItem).showSeekBarLayout(false);
        } else if (currentPagerItem instanceof TemplateAdjustMenu) {
            ((TemplateAdjustMenu) currentPagerItem).setMenuVisible(false);
        } else if (currentPagerItem instanceof GlitchFilterPanel) {
            ((GlitchFilterPanel) currentPagerItem).setFilterVisible(false);
        }
    }

    @Override
    public void initView() {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        TemplateFilterPager filterPager = new TemplateFilterPager(mActivity, templateViewGroup);
        TemplateAdjustMenu adjustPager = new TemplateAdjustMenu(mActivity, templateViewGroup);
        GlitchFilterPanel glitchPager = new GlitchFilterPanel(mActivity, templateViewGroup);

        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(adjustPager);
        pagerItems.add(glitchPager);

        titles = new ArrayList<>();
        titles.add(mActivity.getString(R.string.filter));
        titles.add(mActivity.getString(R.string.adjust));
        titles.add(mActivity.getString(R.string.glitch));

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(mainPagerAdapter);
        // Swiping and the page animation are off, so pages change only through the tabs or
        // setCurrentPager.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity, DensityUtils.dp2px(mActivity, 60.0F), DensityUtils.dp2px(mActivity, 2.0F)));
        TabLayoutUtils.applyTabStyle(tabLayout);

        // The cast requires the tab layout's parent to be a LinearLayout. The 48dp side margins
        // narrow the tab strip.
        LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        tabLayoutParams.leftMargin = DensityUtils.dp2px(mActivity, 48.0F);
        tabLayoutParams.rightMargin = DensityUtils.dp2px(mActivity, 48.0F);
        tabLayout.setLayoutParams(tabLayoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The casts by index rely on the order pages were added to pagerItems: filter,
                // then adjust, then glitch.
                currentPagerItem = pagerItems.get(position);
                ((TemplateFilterPager) pagerItems.get(0)).showSeekBarLayout(position == 0);
                ((TemplateAdjustMenu) pagerItems.get(1)).setMenuVisible(position == 1);
                ((GlitchFilterPanel) pagerItems.get(2)).setFilterVisible(position == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first page is marked current up front, because no selection event has run yet.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener, so any click hides the menu.
        mActivity.hideMenu();
    }

    /**
     * The position indexes pagerItems: 0 for filter, 1 for adjust and 2 for glitch.
     */
    public void setCurrentPager(int position) {
        viewPager.setCurrentItem(position);
    }
}
