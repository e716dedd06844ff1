/*
 * Bottom filter panel with three pages: filter, adjust and glitch. Each page is built with the
 * same rootView and StickerView, held in a ViewPager and linked to a TabLayout. Selecting a page
 * makes it the current page and shows only that page's slider panel. show switches the panel and
 * those page panels together, and back presses go first to the current page.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.StringRes;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class FilterMenu implements View.OnClickListener {

    private PhotoEditorActivity mActivity;
    private StickerView stickerView;
    private ViewGroup layoutFilterMenu;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private List<BasePage> pagerItems;
    private List<String> titles;

    /**
     * Set to page 0 when the constructor finishes and updated on every page selection.
     * onBackPressed and showSeekBarLayout both rely on it.
     */
    private BasePage currentPagerItem;

    public FilterMenu(final PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        this.mActivity = activity;
        this.stickerView = stickerView;

        layoutFilterMenu = (ViewGroup) rootView.findViewById(IdRes.layout_filter_menu);
        layoutFilterMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        layoutFilterMenu.findViewById(IdRes.btn_filter_close).setOnClickListener(this);

        tabLayout = (TabLayout) layoutFilterMenu.findViewById(IdRes.tab_layout);
        viewPager = (NoScrollViewPager) layoutFilterMenu.findViewById(IdRes.view_pager);

        // The order in which pages are added fixes indices 0, 1 and 2, which the casts in
        // showSeekBarLayout depend on. The titles list must follow the same order.
        FilterPager filter = new FilterPager(activity, rootView, stickerView);
        AdjustPager adjust =  new AdjustPager(activity, rootView, stickerView);
        GlitchPager glitch = new GlitchPager(activity, rootView, stickerView);

        pagerItems = new ArrayList<>();
        pagerItems.add(filter);
        pagerItems.add(adjust);
        pagerItems.add(glitch);

        titles = new ArrayList<>();
        titles.add(activity.getString(StringRes.filter));
        titles.add(activity.getString(StringRes.adjust));
        titles.add(activity.getString(StringRes.glitch));

        viewPager.setAdapter(new MainPagerAdapter(activity, pagerItems, titles));
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        // Linking the tabs to the pager makes each tab tap select the matching page.
        tabLayout.setupWithViewPager(viewPager);
        // The selected-tab indicator is given 60 dp and 2 dp, converted to pixels for this screen.
        TabIndicatorDrawable indicatorDrawable = new TabIndicatorDrawable(activity,
                DensityUtils.dp2px(activity,60), DensityUtils.dp2px(activity, 2));
        tabLayout.setSelectedTabIndicator(indicatorDrawable);

        TabLayoutUtils.styleTabLayout(tabLayout);

        // The cast requires the tab layout's parent to be a LinearLayout. A 48 dp margin is added
        // on each side.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(activity, 48);
        layoutParams.rightMargin = DensityUtils.dp2px(activity, 48);
        tabLayout.setLayoutParams(layoutParams);

        // Only onPageSelected does anything: it records the page and refreshes which slider panel
        // is shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPagerItem = pagerItems.get(position);
                showSeekBarLayout(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set directly because ViewPager does not call onPageSelected for the page shown at start.
        currentPagerItem = pagerItems.get(0);
    }

    /**
     * Shows the seek bar panel of the selected page and hides the others.
     * @param show false hides all panels
     */
    private void showSeekBarLayout(boolean show) {
        // With show true, only the current page's panel is turned on. The filter and adjust
        // branches continue to the last line, which turns glitch off. The glitch branch returns
        // early, so that last line does not undo it. With show false, all three panels are turned
        // off.
        if (show) {
            if (currentPagerItem instanceof FilterPager) {
                ((FilterPager) pagerItems.get(0)).showSeekBarLayout(true);
                ((AdjustPager) pagerItems.get(1)).setPanelVisible(false);
            } else if (currentPagerItem instanceof AdjustPager) {
                ((FilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                ((AdjustPager) pagerItems.get(1)).setPanelVisible(true);
            } else {
                if (currentPagerItem instanceof GlitchPager) {
                    ((FilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                    ((AdjustPager) pagerItems.get(1)).setPanelVisible(false);
                    ((GlitchPager) pagerItems.get(2)).setPanelVisible(true);
                }
                return;
            }
        } else {
            ((FilterPager) pagerItems.get(0)).showSeekBarLayout(false);
            ((AdjustPager) pagerItems.get(1)).setPanelVisible(false);
        }
        ((GlitchPager) pagerItems.get(2)).setPanelVisible(false);
    }

    /**
     * isShown also needs every ancestor to be visible and attached.
     */
    public boolean isShow(){
        return layoutFilterMenu != null && layoutFilterMenu.isShown();
    }

    /**
     * True means the current page handled the back press itself. False leaves it to the caller.
     */
    public boolean onBackPressed(){
        if (currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
    }

    /**
     * The close button is the only view that uses this listener. It goes through the activity's
     * back handling, so closing takes the same path as a system back press.
     */
    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }

    /**
     * Showing also restores the current page's slider panel. Hiding turns all page panels off
     * along with the menu.
     */
    public void show(boolean show){
        layoutFilterMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        showSeekBarLayout(show);
    }
}
