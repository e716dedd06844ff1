/*
 * Hosts the app and game tabs. start passes the requested tab as the "type" extra; onCreate sets
 * the layout, the back button and a ViewPager2 whose adapter creates FragmentPageApp at position 0
 * and FragmentPageGame at position 1. When the ad config's dialog count is 1, only the app tab
 * exists and the extra is ignored. If AdManager is not initialized, onCreate stops after setting
 * the layout, so the page has no tabs or click handlers. Tabs are named from string resources, and
 * the gift model is then asked to check for updates.
 */
package com.tormero.appwall.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.ActivityTracker;
import com.lb.library.ContextUtil;
import com.lb.library.DrawableFactory;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.AdManager;
import com.tormero.adv.AdResources;
import com.tormero.appwall.AppWallManager;

/**
 * 应用与游戏推荐页面
 * 
 */
public class GiftActivity extends AppCompatActivity {

	/** 打开页面——应用 */
	public static final int OPEN_TYPE_APP = 0;
	/** 打开页面——游戏 */
	public static final int OPEN_TYPE_GAME = 1;
	
	public static void start(Context context, int openType) {
		Intent toActivity = new Intent(context, GiftActivity.class);
		toActivity.putExtra("type", openType);
		ContextUtil.startActivitySafely(context, toActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.getInstance().init(getApplication());
		StatusBarUtil.setTransparentStatusBar(this, true);
		setContentView(AdResources.LayoutResourceIds.activity_gift);
		// An early return leaves the layout on screen with no back button handler, pager adapter
		// or tabs.
		if (!AdManager.getInstance().isInitialized()){
			return;
		}
		StatusBarUtil.adjustViewForStatusBar(findViewById(AdResources.ViewResourceIds.gift_title_bar));

		View cancelBtn = findViewById(AdResources.ViewResourceIds.gift_back);
		ViewBackgroundUtil.setBackground(cancelBtn, DrawableFactory.createOvalRippleDrawable(0, 0x1A000000));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager2 viewPager = (ViewPager2) findViewById(AdResources.ViewResourceIds.gift_view_pager);
		// A dialog count of 1 gives one tab; any other value gives both.
		boolean isSplitTable = AdManager.getInstance().getConfig().getDialogCount() == 1;
		GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(this, isSplitTable);
		viewPager.setAdapter(pagerAdapter);
		if (!isSplitTable) {
			// A missing extra defaults to the app tab; only OPEN_TYPE_GAME moves to page 1, which
			// needs the adapter already set.
			int openType = getIntent().getIntExtra("type", OPEN_TYPE_APP);
			if (openType == OPEN_TYPE_GAME) {
				viewPager.setCurrentItem(1);
			}
		}
		TabLayout tabLayout = (TabLayout) findViewById(AdResources.ViewResourceIds.gift_tab_layout);
		LinearLayout.LayoutParams lp;
		// Tabs wrap their content on large or landscape screens and stretch to full width
		// otherwise.
		if (ScreenUtils.isLargeScreen(this) || ScreenUtils.isLandscapeContext(this)) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		tabLayout.setLayoutParams(lp);
		// Must follow setAdapter, because TabLayoutMediator.attach throws if the ViewPager2 has no
		// adapter.
		pagerAdapter.attachTabs(tabLayout, viewPager);
		AppWallManager.getInstance().getGiftModel().checkSubUpdate();
	}

	private static final class GiftPagerAdapter extends FragmentStateAdapter {

		private final FragmentActivity activity;
		private final boolean singleTab;

		public GiftPagerAdapter(FragmentActivity fragmentActivity, boolean singleTab) {
			super(fragmentActivity);
			activity = fragmentActivity;
			this.singleTab = singleTab;
		}
		
		@NonNull
		@Override
		public Fragment createFragment(int position) {
			// Only position 0 gives the app tab; every other position gives the game tab, so the
			// single-tab layout only ever creates FragmentPageApp.
			if (position == 0) {
				return new FragmentPageApp();
			}
			return new FragmentPageGame();
		}

		@Override
		public int getItemCount() {
			return singleTab ? 1 : 2;
		}

		public void attachTabs(TabLayout tabLayout, ViewPager2 viewPager) {
			GiftPagerAdapter pagerAdapter = this;
			// The mediator calls bindTab for each position to set its title.
			new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> pagerAdapter.bindTab(tab, position)).attach();
		}

		private void bindTab(TabLayout.Tab tab, int position) {
			tab.setText(getTabTitle(position));
		}

		public String getTabTitle(int position) {
			// Position 0 gets the app title and every other position the game title.
			return position == 0 ? activity.getString(AdResources.StringResourceIds.gift_tab_app) : activity.getString(AdResources.StringResourceIds.gift_tab_game);
		}
	}
}
