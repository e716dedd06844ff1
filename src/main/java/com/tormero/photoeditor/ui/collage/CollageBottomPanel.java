/*
 * Builds the collage editor's bottom menu: a tab strip over a non-swiping pager that holds four
 * child pages (ratio, layout, border and margin). Each page shares the activity and, apart from
 * the ratio page, the collage view. The activity drives the panel through index-based methods that
 * refresh pages, switch tabs or pass a border color. Changing the page ends any open color picking
 * and leaves only the selected page's content visible.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom panel for the collage editor, containing tabs for different collage-related settings.
 */
public class CollageBottomPanel extends MenuPage {
    /**
     * Set by the constructor before initView runs, and passed on to the child pages it creates.
     */
    private CollageActivity activity;
    private CollageView collageView;
    private CollageParentView parentView;

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The order here is ratio, layout, border, margin. The fixed indices in refreshPages,
     * setMarginPageValue and setCurrentPage depend on it, and pageTitles must follow the same
     * order.
     */
    private List<BasePage> pages;
    private List<String> pageTitles;

    public CollageBottomPanel(CollageActivity activity, CollageView collageView, CollageParentView parentView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        this.parentView = parentView;

        // Must come after the field assignments, because the child pages are built from activity
        // and collageView.
        initView();
    }

    /**
     * Refreshes the data in the layout and margin pages.
     */
    public void refreshPages() {
        pages.get(1).refreshData(); // Layout page
        pages.get(3).refreshData(); // Margin page
    }

    /**
     * Sets the currently selected tab page.
     * @param page The index of the page to display.
     */
    public void setCurrentPage(int page) {
        // The index follows the pages order, for example 3 selects the margin page. Moving to a
        // different page runs the onPageSelected listener set up in initView.
        viewPager.setCurrentItem(page);
    }

    /**
     * Sets the border color on the border page.
     * @param color The color to pass to the border page.
     */
    public void setMarginPageValue(int color) {
        ((CollageBorderMenu) pages.get(2)).setBorderColor(color);
    }

    @Override
    public int getHeight() {
        // The panel height is a fixed 200 dp, converted to pixels for the current screen.
        return DensityUtils.toPx(activity, 200.0f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.collage_menu;
    }

    @Override
    public void initView() {
        ((ImageView) view.findViewById(AppResources.IdRes.menu_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color picking is ended before the menu is hidden.
                activity.onColorPickerEnd();
                activity.hideMenu();
            }
        });

        tabLayout = view.findViewById(AppResources.IdRes.tab_layout);
        viewPager = view.findViewById(AppResources.IdRes.view_pager);

        RatioPanel ratioPage = new RatioPanel(activity);
        CollageLayoutPager layoutPage = new CollageLayoutPager(activity, collageView);
        CollageBorderMenu borderMenu = new CollageBorderMenu(activity, collageView);
        CollageMarginPager marginEffectPage = new CollageMarginPager(activity, collageView);

        // With four pages, a limit of 3 keeps every page alive, so page views and their state
        // survive tab switches.
        viewPager.setOffscreenPageLimit(3);
        pages = new ArrayList<>();
        pages.add(ratioPage);
        pages.add(layoutPage);
        pages.add(borderMenu);
        pages.add(marginEffectPage);

        pageTitles = new ArrayList<>();
        pageTitles.add(activity.getString(AppResources.StringRes.collage_ratio));
        pageTitles.add(activity.getString(AppResources.StringRes.collage_layout));
        pageTitles.add(activity.getString(AppResources.StringRes.collage_border));
        pageTitles.add(activity.getString(AppResources.StringRes.collage_margin));

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(activity, pages, pageTitles);
        viewPager.setAdapter(mainPagerAdapter);
        // Swipe paging is switched off, so pages change only through the tabs or setCurrentPage.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);

        tabLayout.setupWithViewPager(viewPager);
        // The indicator drawable is built from pixel sizes converted from 60 dp and 2 dp.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.toPx(activity, 60.0f), DensityUtils.toPx(activity, 2.0f)));

        TabLayoutUtils.styleTabs(tabLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activity.onColorPickerEnd();
                // All four pages stay attached because of the offscreen limit, so every page other
                // than the selected one is set to GONE.
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).getContentView().setVisibility(i == position ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
