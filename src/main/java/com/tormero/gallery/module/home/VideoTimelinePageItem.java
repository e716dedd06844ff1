/*
 * Timeline page that lists the videos group as dated sections, with a selection mode and menus.
 * The constructor builds an operation title bar (select all, count, delete, share, menu) and a
 * pull-to-refresh recycler grid. Header rows span the full width. Loads fetch
 * ImageRepository.getGroupImages for the page's GroupEntity, refill a reused list and give it to
 * an ImageTimelineAdapter. The adapter's selection manager reports back through the
 * SelectionListener methods, which update the count, the select-all state and the favorite flag.
 * Column choices are saved through AppPrefs and broadcast as a ColumnsChangeEvent that this page
 * also handles. The activity must be a VideoAlbumActivity, since the title is updated through that
 * cast.
 */
package com.tormero.gallery.module.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.DetailActivity;
import com.tormero.gallery.activity.MoveToAlbumActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.ShareActivity;
import com.tormero.gallery.activity.VideoAlbumActivity;
import com.tormero.gallery.adapter.ImageTimelineAdapter;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.DataChangeEvent;
import com.tormero.gallery.module.image2.DataReloadEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.view.AutoRefreshLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VideoTimelinePageItem extends BaseCustomPagerItem implements SelectionManager.SelectionListener {
    /**
     * The same list instance is cleared and refilled on each load end, then passed to the adapter.
     */
    private final List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();
    private final GroupEntity mGroupEntity;
    private ImageTimelineAdapter mAdapter;
    private GalleryRecyclerView mRecyclerView;
    private View mEmptyView;
    private GridLayoutManager mLayoutManager;
    private AutoRefreshLayout mRefreshLayout;
    private boolean isScrollToBottom;
    private TextView mSelectCount;
    private ColorImageView mSelectAll;
    private SlidingSelectLayout mSlidingSelectLayout;
    /**
     * Recomputed from allItemsValid on every selection size change. It picks the remove or add
     * label in the top-more popup, and its negation is what setCollectionAsync receives.
     */
    private boolean isAllFavorite;

    public VideoTimelinePageItem(BaseGalleryActivity activity) {
        super(activity);
        // The same group object goes to the adapter and to getGroupImages, so display and loading
        // refer to one group.
        mGroupEntity = new GroupEntity(3, activity.getString(R.string.video));
        // Only the constructor sets this flag, so only the first load scrolls.
        isScrollToBottom = true;
        // initView must run first, because initData hands mSlidingSelectLayout and mRecyclerView
        // to the adapter.
        initView();
        initData();
    }

    private void initData() {
        mLayoutManager = new GridLayoutManager(mActivity, AppConfig.maxRecentItems);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The lookup reads mAdapter lazily; the adapter is assigned below, before any layout pass
        // calls it. With 4 columns a header gets span 4 and an item gets 1.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // headers take the whole row
                return mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });
        if (mAdapter == null) {
            mAdapter = new ImageTimelineAdapter(mActivity, mGroupEntity);
            mAdapter.init(mSlidingSelectLayout, mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            // Registers this page so the adapter's selection changes reach the onSelect callbacks
            // below.
            mAdapter.getSelectManager().setListener(this);
        }
        // Added after the adapter exists, because the decoration is built with it.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(mActivity, mAdapter));
    }

    private void initView() {
        // The selection-mode title bar; the select-all, delete, share and menu buttons all route
        // to onClick.
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_image_title_operation, null);

        mSelectAll = (ColorImageView) mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = (TextView) mOperationTitleView.findViewById(R.id.select_count);
        TextView selectDelete = (TextView) mOperationTitleView.findViewById(R.id.select_delete);
        selectDelete.setOnClickListener(this);
        TextView selectShare = (TextView) mOperationTitleView.findViewById(R.id.select_share);
        selectShare.setOnClickListener(this);
        ImageView selectMenu = (ImageView) mOperationTitleView.findViewById(R.id.select_menu);
        selectMenu.setOnClickListener(this);

        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_refresh_recyclerview, null);

        mRefreshLayout = (AutoRefreshLayout) mContentView.findViewById(R.id.swipe_refresh_layout);
        mSlidingSelectLayout = (SlidingSelectLayout) mContentView.findViewById(R.id.sliding_select_layout);
        mRecyclerView = (GalleryRecyclerView) mContentView.findViewById(R.id.recyclerview);
        mRefreshLayout.bindWithRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Stays hidden until onLoadEnded attaches the empty view.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
    }

    private void onSelectMenuClick(MenuItem item) {
        // Copies the selection so the list passed on does not change if the selection changes
        // afterwards.
        final ArrayList<ImageEntity> selected = new ArrayList<>(mAdapter.getSelectManager().getSelected());
        if (item.getResId() == R.string.copy_to) {
            MoveToAlbumActivity.openMoveActivity(mActivity, selected, true);
        } else if (item.getResId() == R.string.move_to) {
            MoveToAlbumActivity.openMoveActivity(mActivity, selected, false);
        } else if (item.getResId() == R.string.remove_collection || item.getResId() == R.string.collection) {
            // When isAllFavorite is true the menu shows remove_collection and false is passed.
            // Select mode is left only if the call returns true.
            if (ImageActions.setCollectionAsync(mActivity, selected, !isAllFavorite)) {
                mAdapter.exitSelectMode();
            }
        } else if (item.getResId() == R.string.main_exif) {
            DetailActivity.openDetailActivity(mActivity, selected);
        }

    }

    private void resetTitleState() {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        // Registers after the base attach has queued its load.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.select));
        menuItems.add(MenuItem.createWithArrow(R.string.view_as));
        menuItems.add(MenuItem.createWithArrow(R.string.display_columns));
        MenuItem createVideo = MenuItem.create(R.string.create_video);
        menuItems.add(MenuItem.create(R.string.play_slide_show));
        MenuItem createSetting = MenuItem.create(R.string.setting);
        return menuItems;
    }

    @Override
    public List<MenuItem> getThirdSubPopupItem() {
        // These entries come back through onMenuItemClick, where ids 2 to 5 are handled as column
        // counts.
        return PopupItems.getColumnItems();
    }

    @Override
    public List<MenuItem> getTopMorePopupItem() {
        List<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(MenuItem.create(R.string.copy_to));
        menuItems.add(MenuItem.create(R.string.move_to));
        // The label flips with isAllFavorite, matching the value onSelectMenuClick later passes
        // on.
        menuItems.add(MenuItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
        menuItems.add(MenuItem.create(R.string.main_exif));
        return menuItems;
    }

    @Override
    protected Object loadInBackground() {
        return ImageRepository.getInstance().getGroupImages(mGroupEntity);
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, back leaves select mode and is consumed; otherwise it is passed on.
        if (mAdapter.getSelectManager().isSelectMode()) {
            mAdapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_all) {
            // mSelectAll is selected only when every item is selected, so a click then passes
            // false, and otherwise true.
            mAdapter.setSelectMode(!v.isSelected());
        } else if (id == R.id.select_delete) {
            // Copies the selection; if it is empty, a toast is shown instead of the dialog.
            List<ImageEntity> imageEntities = new ArrayList<>(mAdapter.getSelectManager().getSelected());
            if (!imageEntities.isEmpty()) {
                // Select mode ends only when the delete completes with success.
                ImageActions.showDeleteDialog((Activity) mActivity, imageEntities, new ImageActions.CompleteCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            mAdapter.exitSelectMode();
                        }
                    }
                });
                return;
            }
            ToastUtils.showShort(mActivity, R.string.selected_picture);
        } else if (id == R.id.select_share) {
            if (!mAdapter.getSelectManager().getSelected().isEmpty()) {
                // Passes all items together with the selection manager rather than only the
                // selected entries.
                ShareActivity.share(mActivity, mAdapter.getAllItems(), mAdapter.getSelectManager());
                return;
            }
            ToastUtils.showShort(mActivity, R.string.selected_picture);
        } else if (id == R.id.select_menu) {
            if (!mAdapter.getSelectManager().getSelected().isEmpty()) {
                new TopMorePopup(mActivity, this).show(v);
                return;
            }
            ToastUtils.showShort(mActivity, R.string.selected_picture);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (mLayoutManager != null) {
            // The header lookup reads getSpanCount, so after this headers stretch to the new
            // width; the adapter cache is then invalidated as well.
            mLayoutManager.setSpanCount(AppConfig.maxRecentItems);
            mAdapter.invalidateCache();
        }
    }

    @Subscribe
    public void onDataChange(ImageRef event) {
        load();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Unlike the constructor, data events do not set isScrollToBottom, so reloads keep the
        // scroll position.
        load();
    }

    @Subscribe
    public void onDataChange(DataReloadEvent event) {
        load();
    }

    @Override
    protected void onLoadEnded(Object data) {
        // Clears the list first so items from the last load do not pile up.
        imageGroupEntities.clear();
        imageGroupEntities.addAll((List<ImageGroupEntity>) data);
        mAdapter.setGroups(imageGroupEntities);
        if (isScrollToBottom) {
            // on first load, scroll to the end the config asks for
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // With showHidden set and 25 items, this scrolls to position 24; otherwise it
                    // scrolls to position 0.
                    mRecyclerView.scrollToPosition(AppConfig.showHidden ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
        ((VideoAlbumActivity) mActivity).changeTitleCount(mAdapter.countAllItems());
        if (mRefreshLayout != null) {
            // Stops the refresh spinner whether the load came from a pull or from a bus event.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchor) {
        // With no items, both the select branch and the slideshow branch fall through to the
        // not_play_slide toast at the end.
        if (item.getResId() == R.string.select) {
            if (mAdapter.getAllItems().size() != 0) {
                mAdapter.enterSelectMode();
                return;
            }
        } else if (item.getResId() == R.string.play_slide_show) {
            if (mAdapter.getAllItems().size() != 0) {
                PhotoPreviewActivity.openSlideActivity(mActivity, mAdapter.getAllItems(), null);
                return;
            }
        } else if (item.getResId() == 2) {
            if (AppConfig.maxRecentItems == 2) {
                return;
            }
            AppPrefs.getInstance().setColumnsSize(2);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getResId() == 3) {
            if (AppConfig.maxRecentItems == 3) {
                return;
            }
            AppPrefs.getInstance().setColumnsSize(3);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getResId() == 4) {
            if (AppConfig.maxRecentItems == 4) {
                return;
            }
            AppPrefs.getInstance().setColumnsSize(4);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getResId() == 5) {
            if (AppConfig.maxRecentItems == 5) {
                return;
            }
            AppPrefs.getInstance().setColumnsSize(5);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else {
            // Every other id, including the top-more entries, goes to onSelectMenuClick.
            onSelectMenuClick(item);
            return;
        }
        ToastUtils.showShort(mActivity, R.string.not_play_slide);
    }

    @Override
    public void onSelectItemChange() {

        mAdapter.refreshAll();
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {

        mSelectCount.setText(mActivity.getString(R.string.selected_count, selectSize));
        // Select all is shown as checked when the counts match, for example 12 selected of 12
        // items.
        mSelectAll.setSelected(selectSize == mAdapter.countAllItems());
        isAllFavorite = mAdapter.getSelectManager().allItemsValid();
    }

    @Override
    public void onSelectStateChanged(boolean isSelect) {
        // Entering or leaving select mode switches the refresh layout and the activity title, then
        // resets the count to 0.
        mRefreshLayout.setSelectModel(isSelect);
        ((VideoAlbumActivity) mActivity).changeTitleView(isSelect);
        resetTitleState();
    }


    @Override
    public int scrollToItem(ImageEntity image) {
        if (mAdapter == null || mRecyclerView == null) {
            // Returns 0, not -1, when the views are not built yet.
            return 0;
        }

        int index = mAdapter.indexOf(image);
        // A negative index is not scrolled to and is returned unchanged.
        if (index >= 0) {
            mRecyclerView.scrollToPosition(index);
        }
        return index;
    }
}
