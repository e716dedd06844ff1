/*
 * Builds the bottom filter menu, which shows three pages (filter, adjust, glitch) under tabs in a
 * ViewPager that cannot be swiped. It tracks the current page to switch each page's extra controls
 * on and off when the menu is shown, hidden or changes page. Back presses go to the current page.
 * show() refreshes every page from the shared configure object first, so edits made elsewhere are
 * picked up.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.StringRes;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class MultiFitFilterMenu extends MenuPage implements View.OnClickListener {

	private MultiFitActivity mActivity;
	private MultiFitConfigure multiFitConfigure;
	/**
	 * Starts at page 0 and changes on page selection; hide, show and back all use it.
	 */
	private BasePage currentPagerItem;
	private TabLayout tabLayout;
	private NoScrollViewPager viewPager;
	/**
	 * Order matters: onPageSelected casts index 0, 1 and 2 to the filter, adjust and glitch page
	 * types.
	 */
	private List<BasePage> pagerItems;
	private List<String> titles;

	public MultiFitFilterMenu(final MultiFitActivity mActivity, MultiFitConfigure multiFitConfigure) {
		super(mActivity);
		this.mActivity = mActivity;
		this.multiFitConfigure = multiFitConfigure;
		initView();
	}

	@Override
	public int getHeight() {
		// Fixed menu height of 158dp, converted to pixels for the current screen density.
		return DensityUtils.dp2px(mActivity, 158.0f);
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.layout_multi_fit_filter_menu;
	}

	@Override
	public void hide() {
		// Hides only the current page's extra controls; the other pages' controls were already
		// hidden by onPageSelected.
		if (currentPagerItem instanceof MultiFitFilterPager) {
			((MultiFitFilterPager) currentPagerItem).showSeekBarLayout(false);
		} else if (currentPagerItem instanceof MultiFitAdjustMenu) {
			((MultiFitAdjustMenu) currentPagerItem).setMenuVisible(false);
		} else if (currentPagerItem instanceof GlitchPanel) {
			((GlitchPanel) currentPagerItem).setFilterVisible(false);
		}
	}

	@Override
	public void initView() {
		// The only view this class registers as a click listener, so onClick does not check which
		// view was clicked.
		view.findViewById(IdRes.btn_hide_menu).setOnClickListener(this);

		tabLayout = view.findViewById(IdRes.tab_layout);
		viewPager = view.findViewById(IdRes.view_pager);

		MultiFitFilterPager filterPagerItem = new MultiFitFilterPager(mActivity, multiFitConfigure);
		MultiFitAdjustMenu adjustMenu = new MultiFitAdjustMenu(mActivity, multiFitConfigure);
		GlitchPanel glitchPanel = new GlitchPanel(mActivity, multiFitConfigure);

		pagerItems = new ArrayList<>();
		pagerItems.add(filterPagerItem);
		pagerItems.add(adjustMenu);
		pagerItems.add(glitchPanel);

		titles = new ArrayList<>();
		titles.add(mActivity.getString(StringRes.tab_filter));
		titles.add(mActivity.getString(StringRes.tab_adjust));
		titles.add(mActivity.getString(StringRes.tab_glitch));

		MainPagerAdapter pagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
		viewPager.setAdapter(pagerAdapter);
		// Tabs are the only way to change pages, and page changes are not animated.
		viewPager.setScrollable(false);
		viewPager.setAnimation(false);
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity,
				DensityUtils.dp2px(mActivity, 60.0f),
				DensityUtils.dp2px(mActivity, 2.0f)));
		TabLayoutUtils.applyStyle(tabLayout);

		// The cast assumes the tab layout's parent is a LinearLayout; the 48dp side margins narrow
		// the tab row.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		params.leftMargin = DensityUtils.dp2px(mActivity, 48.0f);
		params.rightMargin = DensityUtils.dp2px(mActivity, 48.0f);
		tabLayout.setLayoutParams(params);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Exactly one page shows its controls. For example, choosing position 1 hides the
				// filter seek bar, shows the adjust menu and hides the glitch filter.
				currentPagerItem = pagerItems.get(position);
				((MultiFitFilterPager) pagerItems.get(0)).showSeekBarLayout(position == 0);
				((MultiFitAdjustMenu) pagerItems.get(1)).setMenuVisible(position == 1);
				((GlitchPanel) pagerItems.get(2)).setFilterVisible(position == 2);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener receives no selection event for the first page, so the initial page is set
		// directly.
		currentPagerItem = pagerItems.get(0);
	}

	@Override
	public boolean onBackPressed() {
		// The result comes from the current page, so back handling differs per tab.
		return currentPagerItem.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		mActivity.hideMenu();
	}

	/**
	 * Changing pages through here fires onPageSelected, which updates currentPagerItem and the
	 * page controls.
	 */
	public void setCurrentPager(int index) {
		viewPager.setCurrentItem(index);
	}

	@Override
	public void show() {
		// Every page is refreshed, not just the visible one, so switching tabs later shows current
		// state.
		for (BasePage page : pagerItems) {
			page.refreshData();
		}

		if (currentPagerItem instanceof MultiFitFilterPager) {
			((MultiFitFilterPager) currentPagerItem).showSeekBarLayout(true);
		} else if (currentPagerItem instanceof MultiFitAdjustMenu) {
			((MultiFitAdjustMenu) currentPagerItem).setMenuVisible(true);
		} else if (currentPagerItem instanceof GlitchPanel) {
			((GlitchPanel) currentPagerItem).setFilterVisible(true);
		}
	}
}
