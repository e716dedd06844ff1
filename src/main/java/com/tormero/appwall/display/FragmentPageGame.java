/*
 * Game tab. Unlike the app tab, it reads gifts from GiftRepository on a background executor and
 * posts the result to the UI thread, dropping it if the view was destroyed in the meantime.
 * fillGiftData skips visited gifts and splits the rest by index at 6 between the two grids; the
 * empty view is shown only when both lists are empty. Data-change and load-finished events each
 * start a fresh repository read, and load-begin toggles progress as on the app tab.
 */
package com.tormero.appwall.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.lb.library.ScreenUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.adv.AdResources;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.repository.GiftRepository;
import com.tormero.appwall.model.GiftDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Game tab fragment
 * 
 */
public class FragmentPageGame extends FragmentGiftBase implements GiftDataSource.DataChangeListener, GiftDataSource.LoadListener {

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

	private GameListAdapter mFirstAdapter;
	private GameListAdapter mSecondAdapter;
	/**
	 * Set only once per fragment instance and not reset in onDestroyView, so only the first result
	 * after construction can trigger requestLoad.
	 */
	private boolean mFirstDataLoaded = true;

	@Override
	protected int getViewLayoutId() {
		return AdResources.LayoutResourceIds.fragment_gift_page;
	}

	@Override
	protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

		mGridContentView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content);
		mGridContentFirstView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content_first);
		mGridContentSecondView = rootView.findViewById(AdResources.ViewResourceIds.gift_grid_content_second);
		mProgressView = rootView.findViewById(AdResources.ViewResourceIds.gift_progress);
		mEmptyView = rootView.findViewById(AdResources.ViewResourceIds.gift_empty);

		int columnsNum = ScreenUtils.isLandscapeContext(mActivity) ? 4 : 3;
		mFirstGridView = (GridView) mGridContentView.findViewById(AdResources.ViewResourceIds.gift_grid_first);
		mFirstGridView.setNumColumns(columnsNum);
		mFirstAdapter = new GameListAdapter(mActivity);
		mFirstGridView.setAdapter(mFirstAdapter);
		mSecondGridView = (GridView) mGridContentView.findViewById(AdResources.ViewResourceIds.gift_grid_second);
		mSecondGridView.setNumColumns(columnsNum);
		mSecondAdapter = new GameListAdapter(mActivity);
		mSecondGridView.setAdapter(mSecondAdapter);

		// When isGiftReady returns true, only progress is shown here and the data arrives later
		// through onDataChanged or onLoadFinished; otherwise the repository is read right away.
		if (AppWallManager.getInstance().isGiftReady()) {
			setViewShown(SHOW_PROGRESS);
		} else {
			loadData();
		}
		AppWallManager.getInstance().addDataListener(this);
		AppWallManager.getInstance().addAppWallListener(this);
	}

	private void loadData() {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread; the result is then handed back through
				// runOnUiThread because adapters and views may only be touched on the UI thread.
				final List<GiftEntity> gifts = GiftRepository.getInstance().loadGifts(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The view may have been destroyed while loading, so the result is
						// discarded in that case.
						if (!isDestroyed()) {
							fillGiftData(gifts);
						}
					}
				});
			}
		});
	}

	private void fillGiftData(List<GiftEntity> gifts) {
		if (mFirstDataLoaded) {
			mFirstDataLoaded = false;
			if (gifts.isEmpty()) {
				// An empty first result asks the shared model to load once; later empty results do
				// not request again.
				AppWallManager.getInstance().getGiftModel().requestLoad();
			}
		}
		List<GiftEntity> firstList = new ArrayList<>();
		List<GiftEntity> secondList = new ArrayList<>();
		for (GiftEntity entity : gifts) {
			// Visited gifts are left out of both grids.
			if (entity.isVisited()) {
				continue;
			}
			// Indexes 0..5 go to the first grid and 6 and above to the second; there is no lower
			// bound, unlike the app tab's start index.
			if (entity.getIndex() < 6) {
				firstList.add(entity);
			} else {
				secondList.add(entity);
			}
		}
		mFirstAdapter.setGifts(firstList);
		mSecondAdapter.setGifts(secondList);
		setViewShown(firstList.isEmpty() && secondList.isEmpty() ? SHOW_EMPTY : SHOW_CONTENT);
	}

	@Override
	public void onDataChanged() {
		// Re-reads the repository in the background rather than querying the shared model as the
		// app tab does.
		loadData();
	}

	private void setViewShown(int type) {
		mGridContentView.setVisibility(type == SHOW_CONTENT ? View.VISIBLE : View.GONE);
		mProgressView.setVisibility(type == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(type == SHOW_EMPTY ? View.VISIBLE : View.GONE);
		mGridContentFirstView.setVisibility(type == SHOW_CONTENT && !mFirstAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		mGridContentSecondView.setVisibility(type == SHOW_CONTENT && !mSecondAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		mProgressView.clearAnimation();
		if (mProgressView.getVisibility() == View.VISIBLE) {
			Animation shakeX = AnimationUtils.loadAnimation(mActivity, AdResources.AnimResourceIds.progress_shake);
			mProgressView.startAnimation(shakeX);
		}
	}

	@Override
	public void onDestroyView() {
		AppWallManager.getInstance().removeDataListener(this);
		AppWallManager.getInstance().removeAppWallListener(this);
		super.onDestroyView();
	}

	@Override
	public void onLoadBegined() {
		if (isDestroyed()) {
			return;
		}
		setViewShown(mFirstAdapter.isEmpty() && mSecondAdapter.isEmpty() ? SHOW_PROGRESS : SHOW_CONTENT);
	}

	@Override
	public void onLoadFinished() {
		if (isDestroyed()) {
			return;
		}
		// A finished load refreshes through the same background read; unlike the app tab, no toast
		// is shown on an empty result.
		loadData();
	}
}
