/*
 * App tab. On bind it builds two grids with 4 columns in landscape or 3 otherwise, queries the
 * shared gift model with a WallSelector, and either shows progress or fills the grids; it then
 * registers for data and load events with AppWallManager. fillGiftData splits the gifts by index
 * around a start index read from GiftSettings for "wall". setViewShown switches between content,
 * progress and empty, also hiding each grid section whose adapter is empty. Listeners are removed
 * in onDestroyView before the base marks the view destroyed.
 */
package com.tormero.appwall.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.adv.AdResources;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.finder.selector.WallSelector;
import com.tormero.appwall.model.loader.GiftSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Application tab fragment
 * 
 */
public class FragmentPageApp extends FragmentGiftBase implements GiftDataSource.DataChangeListener, GiftDataSource.LoadListener {

	/**
	 * View states for setViewShown; exactly one of content, progress and empty is visible at a
	 * time.
	 */
	private static final int SHOW_CONTENT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SHOW_EMPTY = 3;

	private View mGridContentView;
	private View mGridContentFirstView;
	private View mGridContentSecondView;
	private GridView mFirstGridView;
	private GridView mSecondGridView;
	private View mProgressView;
	private View mEmptyView;

	private GiftAdapter mFirstAdapter;
	private GiftAdapter mSecondAdapter;

	@Override
	protected int getViewLayoutId() {
		return AdResources.LayoutResourceIds.fragment_gift_page;
	}

	@Override
	protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

		mGridContentView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content);
		mProgressView = rootView.findViewById(AdResources.ViewResourceIds.gift_progress);
		mEmptyView = rootView.findViewById(AdResources.ViewResourceIds.gift_empty);
		mGridContentFirstView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content_first);
		mGridContentSecondView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content_second);
		
		int columnsNum = ScreenUtils.isLandscapeContext(mActivity) ? 4 : 3;
		mFirstGridView = (GridView) mGridContentView.findViewById(AdResources.ViewResourceIds.gift_grid_first);
		mFirstGridView.setNumColumns(columnsNum);
		mFirstAdapter = new GiftAdapter(mActivity);
		mFirstGridView.setAdapter(mFirstAdapter);
		mSecondGridView = (GridView) mGridContentView.findViewById(AdResources.ViewResourceIds.gift_grid_second);
		mSecondGridView.setNumColumns(columnsNum);
		mSecondAdapter = new GiftAdapter(mActivity);
		mSecondGridView.setAdapter(mSecondAdapter);
		
		GiftDataSource giftModel = AppWallManager.getInstance().getGiftModel();
		List<GiftEntity> giftArray = giftModel.query(new WallSelector());
		// Progress appears only while a load is running with nothing cached; an empty result with
		// no load running goes to fillGiftData and shows the empty view.
		if (giftModel.isLoading() && giftArray.isEmpty()) {
			setViewShown(SHOW_PROGRESS);
		} else {
			fillGiftData(giftArray);
		}
		AppWallManager.getInstance().addDataListener(this);
		AppWallManager.getInstance().addAppWallListener(this);
	}

	private void fillGiftData(List<GiftEntity> giftArray) {
		List<GiftEntity> firstList = new ArrayList<>();
		List<GiftEntity> secondList = new ArrayList<>();
		int staIndex = GiftSettings.getStartIndex("wall");
		for (GiftEntity entity : giftArray) {
			// With start index 4, indexes 4..9 fill the first grid, 10 and above fill the second,
			// and 0..3 are left out of both.
			if (entity.getIndex() < staIndex + 6) {
				if (entity.getIndex() >= staIndex) {
					firstList.add(entity);
				}
			} else {
				secondList.add(entity);
			}
		}
		mFirstAdapter.setGifts(firstList);
		mSecondAdapter.setGifts(secondList);
		// Content is chosen whenever the query returned anything, even if every gift fell below
		// the start index and both sections end up hidden.
		setViewShown(giftArray.isEmpty() ? SHOW_EMPTY : SHOW_CONTENT);
	}

	@Override
	public void onDataChanged() {
		// Re-queries the model and rebuilds both lists from scratch instead of patching the
		// adapters.
		List<GiftEntity> giftArray = AppWallManager.getInstance().getGiftModel().query(new WallSelector());
		fillGiftData(giftArray);
	}

	private void setViewShown(int type) {
		mGridContentView.setVisibility(type == SHOW_CONTENT ? View.VISIBLE : View.GONE);
		mProgressView.setVisibility(type == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(type == SHOW_EMPTY ? View.VISIBLE : View.GONE);
		mGridContentFirstView.setVisibility(type == SHOW_CONTENT && !mFirstAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		mGridContentSecondView.setVisibility(type == SHOW_CONTENT && !mSecondAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		// The animation is cleared on every call, so the shake runs only while progress is visible
		// and restarts each time it is shown.
		mProgressView.clearAnimation();
		if (mProgressView.getVisibility() == View.VISIBLE) {
			Animation shakeX = AnimationUtils.loadAnimation(mActivity, AdResources.AnimResourceIds.progress_shake);
			mProgressView.startAnimation(shakeX);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super.onDestroyView keeps load and data callbacks from reaching
		// views that are being torn down.
		AppWallManager.getInstance().removeDataListener(this);
		AppWallManager.getInstance().removeAppWallListener(this);
		super.onDestroyView();
	}

	@Override
	public void onLoadBegined() {
		if (isDestroyed()) {
			return;
		}
		// During a reload, existing items stay on screen; progress replaces them only when both
		// adapters are empty.
		setViewShown(mFirstAdapter.isEmpty() && mSecondAdapter.isEmpty() ? SHOW_PROGRESS : SHOW_CONTENT);
	}

	@Override
	public void onLoadFinished() {
		if (isDestroyed()) {
			return;
		}
		List<GiftEntity> giftArray = AppWallManager.getInstance().getGiftModel().query(new WallSelector());
		fillGiftData(giftArray);
		if (giftArray.isEmpty()) {
			// The failure toast appears only when the finished load left the wall query empty.
			ToastUtils.showShort(mActivity, AdResources.StringResourceIds.gift_load_failed);
		}
	}
}
