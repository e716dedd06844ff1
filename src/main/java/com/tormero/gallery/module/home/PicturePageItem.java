/*
 * Timeline photo grid page. The constructor inflates the selection title bar and the grid, then
 * sets up a GridLayoutManager whose header rows span the full width and an adapter whose
 * SelectionManager reports back to this page. While attached, the page is registered on
 * MainThreadBus; data, date-view and slide-mode events call load(). loadInBackground fetches
 * groups from ImageRepository, and onLoadEnded feeds them to the adapter, stops the loading
 * animation and may scroll to one end. Menu choices save preferences and post events that come
 * back through the @Subscribe handlers. Selection callbacks keep the count text, the select-all
 * state and isAllFavorite in step.
 */
package com.tormero.gallery.module.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.airbnb.lottie.LottieAnimationView;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.DetailActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.MoveToAlbumActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.ShareActivity;
import com.tormero.gallery.adapter.ImageTimelineAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.ConfigurationHolder;
import com.tormero.gallery.module.image2.DataResetEvent;
import com.tormero.gallery.module.image2.DataUpdateEvent;
import com.tormero.gallery.module.image2.DateViewChangeEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SlideModeChangeEvent;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.SubPopup;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.expainview.ExpainLayout;
import com.tormero.gallery.view.recyclerview.EdgeSpacingDecoration;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PicturePageItem extends BaseCustomPagerItem
		implements SelectionManager.SelectionListener {
	private ImageTimelineAdapter mAdapter;
	private LottieAnimationView mAnimationView;
	private View mEmptyView;
	private ExpainLayout mExpandLayout;
	private GridLayoutManager mLayoutManager;
	private GalleryRecyclerView mRecyclerView;
	private ColorImageView mSelectAll;
	private TextView mSelectCount;
	private SlidingSelectLayout mSlidingSelectLayout;
	/**
	 * Recomputed from allItemsValid() on every selection size change. It picks remove_collection
	 * or collection in the top menu, and its negation is the value sent to setCollectionAsync.
	 */
	private boolean isAllFavorite;
	/**
	 * Starts true so the first load scrolls. Reset, date-view and slide-mode events set it again,
	 * and the posted scroll clears it. The target is the last item only when AppConfig.showHidden
	 * is true; otherwise it is position 0.
	 */
	private boolean isScrollToBottom = true;

	/** Result of the background load, handed to onLoadEnded. */
	static class LoadResult {
		List<ImageGroupEntity> groups;

		LoadResult() {
		}
	}

	public PicturePageItem(BaseGalleryActivity act) {
		super(act);

		// initView must run first, because initData uses mAnimationView, mRecyclerView and
		// mSlidingSelectLayout, which initView looks up.
		initView();
		initData();
	}

	private void initData() {
		this.mAnimationView.setVisibility(View.VISIBLE);
		this.mAnimationView.playAnimation();
		// The column count comes from AppConfig.maxRecentItems, the same value onColumnsChange
		// applies later.
		this.mLayoutManager = new GridLayoutManager(this.mActivity, AppConfig.maxRecentItems);
		this.mRecyclerView.setLayoutManager(this.mLayoutManager);
		this.mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A header row takes the whole span count, so with 4 columns a header fills 4
				// cells while each image takes 1.
				return mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
			}
		});
		if (this.mAdapter == null) {
			this.mAdapter = new ImageTimelineAdapter(this.mActivity, null);
			this.mAdapter.init(this.mSlidingSelectLayout, this.mRecyclerView);
			this.mRecyclerView.setAdapter(this.mAdapter);
			// Registering this page as listener routes the onSelectItemChange, onSelectSizeChanged
			// and onSelectStateChanged callbacks here.
			this.mAdapter.getSelectManager().setListener(this);
		}
		// This decoration is added after the adapter exists because it is built with the adapter.
		this.mRecyclerView.addItemDecoration(new GridSpacingDecoration(this.mActivity, this.mAdapter));
	}

	private void initView() {
		// Inflated with no parent. The base class later caches this view in attachToParent through
		// getOperationTitleView.
		this.mOperationTitleView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_image_title_operation,
		                                                                      null);
		this.mSelectAll = (ColorImageView) this.mOperationTitleView.findViewById(R.id.select_all);
		this.mSelectAll.setBackgroundView(this.mOperationTitleView.findViewById(R.id.select_all_bg));
		this.mSelectAll.setOnClickListener(this);
		this.mSelectCount = (TextView) this.mOperationTitleView.findViewById(R.id.select_count);
		((TextView) this.mOperationTitleView.findViewById(R.id.select_delete)).setOnClickListener(this);
		((TextView) this.mOperationTitleView.findViewById(R.id.select_share)).setOnClickListener(this);
		((ImageView) this.mOperationTitleView.findViewById(R.id.select_menu)).setOnClickListener(this);

		this.mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_picture_page_item, null);
		this.mSlidingSelectLayout = (SlidingSelectLayout) this.mContentView
				.findViewById(R.id.sliding_select_layout);
		this.mAnimationView = (LottieAnimationView) this.mContentView.findViewById(R.id.load_anim_view);
		this.mRecyclerView = (GalleryRecyclerView) this.mContentView.findViewById(R.id.recyclerview);
		this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
		this.mRecyclerView.addItemDecoration(
				new EdgeSpacingDecoration(DensityUtils.dp2px(this.mActivity, 16.0f)));
		// The grid starts hidden. onLoadEnded later gives it mEmptyView.
		this.mRecyclerView.setVisibility(View.GONE);
		this.mEmptyView = this.mContentView.findViewById(R.id.empty_view);

		this.mExpandLayout = (ExpainLayout) this.mContentView.findViewById(R.id.photo_expain_view);
		this.mExpandLayout.setChildView(this.mRecyclerView);
	}

	private void omSelectMenuClick(MenuItem groupItem) {
		// The selection is copied into a new list, so the list handed to the activities and
		// actions does not change if the selection manager changes afterwards.
		List<ImageEntity> imageEntities = new ArrayList<>(this.mAdapter.getSelectManager().getSelected());
		if (groupItem.getResId() == R.string.copy_to) {
			MoveToAlbumActivity.openMoveActivity(this.mActivity, imageEntities, true);
		} else if (groupItem.getResId() == R.string.move_to) {
			MoveToAlbumActivity.openMoveActivity(this.mActivity, imageEntities, false);
		} else if (groupItem.getResId() == R.string.remove_collection
				|| groupItem.getResId() == R.string.collection) {
			// Both labels share this branch. It sets collection to the opposite of isAllFavorite
			// and leaves select mode only when setCollectionAsync returns true.
			if (ImageActions.setCollectionAsync(this.mActivity, imageEntities, !this.isAllFavorite)) {
				this.mAdapter.exitSelectMode();
			}
		} else if (groupItem.getResId() == R.string.collage) {
			ImageActions.openCollageDialog(this.mActivity, imageEntities);
		} else if (groupItem.getResId() == R.string.set_up_photos) {
			// Uses the first selected image. The top menu adds this entry only when exactly one
			// image is selected.
			ImageActions.openMiuiWallpaperDetail(this.mActivity, imageEntities.get(0));
		} else if (groupItem.getResId() == R.string.main_exif) {
			DetailActivity.openDetailActivity(this.mActivity, imageEntities);
		}
	}

	private void refreshAllSelectState(boolean allSelect) {
		this.mSelectAll.setSelected(allSelect);
	}

	private void resetTitleState() {
		// Runs on every select-mode change, so both entering and leaving select mode show a count
		// of 0 and an unselected select-all button.
		this.mSelectCount.setText(
				this.mActivity.getString(R.string.selected_count, Integer.valueOf(0)));
		this.mSelectAll.setSelected(false);
	}

	@Override
	public void attachToParent(ViewGroup wrapper) {
		super.attachToParent(wrapper);
		// Registration follows attach and is undone before detach, so bus events reach this page
		// only while it is attached. The load started inside super.attachToParent happens before
		// registration.
		MainThreadBus.getInstance().register(this);
	}

	@Override
	public void detachFromParent() {
		MainThreadBus.getInstance().unregister(this);
		super.detachFromParent();
	}

	@Override
	public List<MenuItem> getFirstSubPopupItem() {
		List<MenuItem> subMenu = new ArrayList<>();
		// The hook mark goes on the active direction: normal when AppConfig.showHidden is false,
		// reverse when it is true.
		subMenu.add(
				AppConfig.showHidden ? MenuItem.create(R.string.picture_slide_normal)
						: MenuItem.createWithHook(R.string.picture_slide_normal));
		subMenu.add(
				AppConfig.showHidden ?
						MenuItem.createWithHook(R.string.picture_slide_reverse) :
						MenuItem.create(R.string.picture_slide_reverse));
		return subMenu;
	}

	@Override
	public List<MenuItem> getMainPopupItem() {
		List<MenuItem> mainMenu = new ArrayList<>();
		mainMenu.add(MenuItem.create(R.string.search_photos));
		mainMenu.add(MenuItem.create(R.string.select));
		mainMenu.add(MenuItem.create(R.string.collage));
		mainMenu.add(MenuItem.createWithArrow(R.string.view_as));
		mainMenu.add(MenuItem.createWithArrow(R.string.display_columns));
		mainMenu.add(MenuItem.createWithArrow(R.string.date_view));
		MenuItem.create(R.string.create_video);
		mainMenu.add(MenuItem.create(R.string.play_slide_show));

		MenuItem.create(R.string.setting);
		return mainMenu;
	}

	@Override
	public List<MenuItem> getSecondSubPopupItem() {
		return PopupItems.getColumnItems();
	}

	@Override
	public List<MenuItem> getThirdSubPopupItem() {
		return PopupItems.getDateViewItems();
	}

	@Override
	public List<MenuItem> getTopMorePopupItem() {
		// The entries below depend on the current selection, so this list is rebuilt on each call
		// rather than cached.
		List<ImageEntity> selectImages = this.mAdapter.getSelectManager().getSelected();

		List<MenuItem> popupItems = new ArrayList<>();
		popupItems.add(MenuItem.create(R.string.copy_to));
		popupItems.add(MenuItem.create(R.string.move_to));
		popupItems.add(MenuItem
				                     .create(isAllFavorite ? R.string.remove_collection : R.string.collection));
		if (!AlbumHelper.allImagesVisible(selectImages)) {
			popupItems.add(MenuItem.create(R.string.collage));
		}
		if (selectImages.size() == 1 && !AlbumHelper.hasVisibleImage(selectImages)) {
			popupItems.add(MenuItem.create(R.string.set_up_photos));
		}
		popupItems.add(MenuItem.create(R.string.main_exif));
		return popupItems;
	}

	@Override
	public boolean isInEdit() {
		// Each link in the chain is null-checked, so this returns false before the adapter or its
		// selection manager exists.
		return this.mAdapter != null && this.mAdapter.getSelectManager() != null &&
				this.mAdapter.getSelectManager().isSelectMode();
	}

	@Override
	protected Object loadInBackground() {
		LoadResult result = new LoadResult();
		// Only fetches the groups. All view work waits for onLoadEnded, which unpacks this
		// LoadResult.
		result.groups = ImageRepository.getInstance().getGroups();
		return result;
	}

	@Override
	public boolean onBackPressed() {
		// Back first leaves select mode and consumes the press. Outside select mode it returns
		// false so the caller handles it.
		if (this.mAdapter.getSelectManager().isSelectMode()) {
			this.mAdapter.exitSelectMode();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// A click that comes too soon after the previous one is dropped before any action.
		if (UiUtils.isRapidClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.select_all) {
			// A click asks the adapter for the opposite of the button's current selected state,
			// which onSelectSizeChanged keeps equal to "everything selected".
			this.mAdapter.setSelectMode(!v.isSelected());
			return;
		} else if (id == R.id.select_delete) {
			List<ImageEntity> imageEntities = new ArrayList<>(this.mAdapter.getSelectManager().getSelected());
			if (!imageEntities.isEmpty()) {
				ImageActions.showDeleteDialog((Activity) this.mActivity, imageEntities,
				                              (ImageActions.CompleteCallback) new ImageActions.CompleteCallback() {
					                              @Override
					                              public void onComplete(boolean success) {
						                              if (success) {
							                              // Select mode is left only when the delete callback
							                              // reports success.
							                              mAdapter.exitSelectMode();
						                              }
					                              }
				                              });
				return;
			}
		} else if (id == R.id.select_share) {
			if (!this.mAdapter.getSelectManager().getSelected().isEmpty()) {
				// Receives the adapter's full item list together with the selection manager, not
				// the copied selection.
				ShareActivity.share(this.mActivity, this.mAdapter.getAllItems(),
				                    this.mAdapter.getSelectManager());
				return;
			}
		} else if (id == R.id.select_menu) {
			if (!this.mAdapter.getSelectManager().getSelected().isEmpty()) {
				new TopMorePopup(this.mActivity, this).show(v);
				return;
			}
		} else {
			return;
		}
		// Delete, share and menu clicks reach this toast only when the selection is empty. Any
		// other id has already returned silently.
		ToastUtils.showShort(this.mActivity, R.string.selected_picture);
	}

	@Subscribe
	public void onColumnsChange(ColumnsChangeEvent data) {
		if (this.mLayoutManager != null) {
			// Applies the current AppConfig.maxRecentItems as the span count and invalidates the
			// adapter's cache. No reload is started.
			this.mLayoutManager.setSpanCount(AppConfig.maxRecentItems);
			this.mAdapter.invalidateCache();
		}
	}

	@Subscribe
	public void onConfigChange(ConfigurationHolder data) {
		this.mExpandLayout.regainView();
	}

	@Subscribe
	public void onDataChange(ImageRef data) {
		// ImageRef and DataUpdateEvent reload without setting isScrollToBottom, so the current
		// scroll position is kept.
		load();
	}

	@Subscribe
	public void onDataChange(DataResetEvent data) {
		// A reset reloads and also re-arms the scroll to the top or bottom.
		this.isScrollToBottom = true;
		load();
	}

	@Subscribe
	public void onDataChange(DataUpdateEvent data) {
		load();
	}

	@Subscribe
	public void onDateViewChange(DateViewChangeEvent data) {
		this.isScrollToBottom = true;
		load();
	}

	@Override
	protected void onLoadEnded(Object data) {
		// The cast relies on data being the LoadResult built by loadInBackground.
		List<ImageGroupEntity> groups = ((LoadResult) data).groups;
		this.mAdapter.setGroups(groups);
		// With no groups and enableLock false, the animation keeps playing and no empty view is
		// set. Otherwise the animation stops and the empty view is handed to the grid.
		if (AppConfig.enableLock || !groups.isEmpty()) {
			this.mAnimationView.pauseAnimation();
			this.mAnimationView.setVisibility(View.GONE);
			this.mRecyclerView.setEmptyView(this.mEmptyView);
		}
		if (this.isScrollToBottom) {
			// The scroll is deferred through post rather than done inline. The flag is cleared
			// inside the runnable, so it stays set until the scroll actually runs.
			this.mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					mRecyclerView.scrollToPosition(
							AppConfig.showHidden ? PicturePageItem.this.mAdapter.getItemCount() - 1 : 0);
					isScrollToBottom = false;
				}
			});
		}
		// Video and photo counts are recomputed from the adapter after every load.
		this.mExpandLayout.refreshData(this.mAdapter.countVideos(), this.mAdapter.countPhotos());
		this.mExpandLayout.showBottom(AppConfig.showHidden);
		((MainActivity) this.mActivity).changeAllImageCount(this.mAdapter.getAllItems().size());
	}

	@Override
	public void onMenuItemClick(MenuItem groupItem, View anchor) {
		if (groupItem.getResId() == R.string.select) {
			if (this.mAdapter.getAllItems().size() != 0) {
				this.mAdapter.enterSelectMode();
				return;
			}
		} else if (groupItem.getResId() == R.string.view_as) {
			new SubPopup(this.mActivity, 1, this).show(anchor);
			return;
		} else if (groupItem.getResId() == R.string.picture_slide_normal) {
			// Each slide direction returns early if it is already active. Otherwise it saves the
			// preference, flips AppConfig.showHidden and posts SlideModeChangeEvent, whose handler
			// here re-arms the scroll and reloads.
			if (!AppConfig.showHidden) {
				return;
			}
			AppPrefs.getInstance().setBottomToTopSlide(false);
			AppConfig.showHidden = false;
			MainThreadBus.getInstance().post(SlideModeChangeEvent.create());
			return;
		} else if (groupItem.getResId() == R.string.picture_slide_reverse) {
			if (AppConfig.showHidden) {
				return;
			}
			AppPrefs.getInstance().setBottomToTopSlide(true);
			AppConfig.showHidden = true;
			MainThreadBus.getInstance().post(SlideModeChangeEvent.create());
			return;
		} else if (groupItem.getResId() == R.string.display_columns) {
			new SubPopup(this.mActivity, 2, this).show(anchor);
			return;
		} else if (groupItem.getResId() == 2) {
			if (AppConfig.maxRecentItems == 2) {
				return;
			}
			AppPrefs.getInstance().setColumnsSize(2);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == 3) {
			if (AppConfig.maxRecentItems == 3) {
				return;
			}
			AppPrefs.getInstance().setColumnsSize(3);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == 4) {
			if (AppConfig.maxRecentItems == 4) {
				return;
			}
			AppPrefs.getInstance().setColumnsSize(4);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == 5) {
			if (AppConfig.maxRecentItems == 5) {
				return;
			}
			AppPrefs.getInstance().setColumnsSize(5);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == R.string.date_view) {
			new SubPopup(this.mActivity, 3, this).show(anchor);
			return;
		} else if (groupItem.getResId() == R.string.date_view_day) {
			// Day view restores the saved column count and clears the auto column. Both date
			// branches post DateViewChangeEvent before ColumnsChangeEvent, so the reload is
			// requested before the column change.
			if (AppConfig.sortMode == AppConfig.viewMode) {
				return;
			}
			AppConfig.sortMode = AppConfig.viewMode;
			AppPrefs.getInstance().setDateViewType(AppConfig.sortMode);
			MainThreadBus.getInstance().post(new DateViewChangeEvent());
			AppConfig.maxRecentItems = AppPrefs.getInstance().getColumnsSize();
			AppPrefs.getInstance().setImageAutoColumn(0);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == R.string.date_view_month) {
			if (AppConfig.sortMode == AppConfig.TYPE_PHOTO) {
				return;
			}
			AppConfig.sortMode = AppConfig.TYPE_PHOTO;
			AppPrefs.getInstance().setDateViewType(AppConfig.sortMode);
			MainThreadBus.getInstance().post(new DateViewChangeEvent());
			// Month view forces 5 columns and stores 5 as the auto column.
			AppConfig.maxRecentItems = 5;
			AppPrefs.getInstance().setImageAutoColumn(AppConfig.maxRecentItems);
			MainThreadBus.getInstance().post(new ColumnsChangeEvent());
			return;
		} else if (groupItem.getResId() == R.string.play_slide_show) {
			if (this.mAdapter.getAllItems().size() != 0) {
				// No group is passed, so the slideshow receives only the adapter's full item list.
				com.tormero.gallery.entity.GroupEntity curEntity = null;
				PhotoPreviewActivity
						.openSlideActivity(this.mActivity, this.mAdapter.getAllItems(), curEntity);
				return;
			}
		} else {
			// Every remaining id, such as collage, copy_to or main_exif from the top-more popup,
			// is handled by omSelectMenuClick.
			omSelectMenuClick(groupItem);
			return;
		}
		// Reached only when select or play_slide_show is chosen with an empty item list; every
		// other branch returns before this.
		ToastUtils.showShort(this.mActivity, R.string.not_play_slide);
	}

	@Override
	public void onSelectItemChange() {
		// Any change to which items are selected redraws every item.
		this.mAdapter.refreshAll();
	}

	@Override
	public void onSelectSizeChanged(int selectSize) {
		this.mSelectCount
				.setText(this.mActivity.getString(R.string.selected_count, Integer.valueOf(selectSize)));
		// Select-all shows as selected only when the selection size equals countAllItems; for
		// example, 12 of 12 selected lights it, while 11 of 12 does not.
		refreshAllSelectState(selectSize == this.mAdapter.countAllItems());
		// Recomputed here so the next top-more menu shows remove_collection or collection to match
		// the selection.
		this.isAllFavorite = this.mAdapter.getSelectManager().allItemsValid();
	}

	@Override
	public void onSelectStateChanged(boolean inSelectMode) {
		((MainActivity) this.mActivity).changeTitleView(inSelectMode);
		resetTitleState();
		this.mExpandLayout.setExpainEnabled(!inSelectMode);
	}

	@Subscribe
	public void onSlideModeChange(SlideModeChangeEvent data) {
		this.isScrollToBottom = true;
		load();
	}

	@Override
	public int scrollToItem(ImageEntity entity) {
		if (this.mAdapter == null || this.mRecyclerView == null) {
			return 0;
		}
		// A negative index from indexOf skips the scroll and is returned unchanged to the caller.
		int position = this.mAdapter.indexOf(entity);
		if (position >= 0) {
			this.mRecyclerView.scrollToPosition(position);
		}
		return position;
	}
}
