/*
 * Shows the album groups as a selectable grid page with a title bar for acting on selected albums.
 * The constructor builds the title bar and the refresh and list views, then attaches a
 * GroupSelection to the adapter with this page as its listener, so selection changes call back
 * here to update the title bar. Data comes from AlbumHelper.getAlbums in loadInBackground and is
 * handed to onLoadEnded. The page is registered on MainThreadBus only while attached. Sort and
 * column menu choices save a preference and post an event, which this page then receives to reload
 * the data or change the grid span.
 */
package com.tormero.gallery.module.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.DetailAlbumActivity;
import com.tormero.gallery.activity.MoveToAlbumActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.VideoAlbumActivity;
import com.tormero.gallery.adapter.VideoAlbumAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolder;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.module.image2.SelectionBuilderI;
import com.tormero.gallery.module.image2.SelectionBuilderS;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.view.AutoRefreshLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be a VideoAlbumActivity, because onLoadEnded and onSelectStateChanged
 * cast mActivity to it to update the title.
 */
public class VideoFolderPageItem extends BaseCustomPagerItem implements GroupSelection.GroupSelectionListener {
    private TextView mSelectCount;
    private AutoRefreshLayout mRefreshLayout;
    private GalleryRecyclerView mContentRecyclerView;
    private GridLayoutManager mLayoutManager;
    private View mEmptyView;
    private GroupSelection mAlbumSelector;
    private VideoAlbumAdapter mAlbumAdapter;
    private ColorImageView mSelectAll;
    private ImageView mSelectMenu;


    /**
     * initView must run before initData, because initData configures mContentRecyclerView, which
     * only initView assigns.
     */
    public VideoFolderPageItem(BaseGalleryActivity activity) {
        super(activity);
        initView();
        initData();
    }


    /**
     * The same GroupSelection is shared by the adapter, which draws the check state from it, and
     * by this page, which reads the selection for its menu, delete and select-all actions.
     */
    private void initData() {
        mAlbumSelector = new GroupSelection();
        mContentRecyclerView.setHasFixedSize(false);
        mContentRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(mActivity, 8.0F)));
        // The starting span is whatever AppConfig.columnCount holds now; later changes arrive
        // through onColumnsChange.
        mLayoutManager = new GridLayoutManager(mActivity, AppConfig.columnCount);
        mContentRecyclerView.setLayoutManager(mLayoutManager);
        mAlbumAdapter = new VideoAlbumAdapter(mActivity, mContentRecyclerView, mAlbumSelector);
        mAlbumAdapter.setHasStableIds(false);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
        // The listener is set last, so the selection only calls back once the adapter it refreshes
        // exists.
        mAlbumSelector.setListener(this);
    }

    /**
     * The title bar routes its select-all, delete and menu clicks to this page's onClick.
     */
    private void initView() {
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_album_title_operation, null);
        mSelectAll = (ColorImageView) mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = (TextView) mOperationTitleView.findViewById(R.id.select_count);
        mOperationTitleView.findViewById(R.id.select_delete).setOnClickListener(this);
        mSelectMenu = (ImageView) mOperationTitleView.findViewById(R.id.select_menu);
        mSelectMenu.setOnClickListener(this);

        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_refresh_recyclerview, null);
        mRefreshLayout = (AutoRefreshLayout) mContentView.findViewById(R.id.swipe_refresh_layout);
        mContentRecyclerView = (GalleryRecyclerView) mContentView.findViewById(R.id.recyclerview);
        mRefreshLayout.bindWithRecyclerView(mContentRecyclerView);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
    }



    /**
     * Puts the title bar back to zero selected, the select-all icon off and the menu enabled at
     * full opacity, matching an empty selection.
     */
    private void resetTitleState() {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
        mSelectMenu.setClickable(true);
        mSelectMenu.setAlpha(1f);
    }

    /**
     * Redraws the check marks after entering select mode.
     */
    private void startSelectModel() {
        mAlbumSelector.setSelectMode(true);
        mAlbumAdapter.notifyCheckChanged();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Registration comes before the parent attach, and unregistration in detachFromParent, so
        // bus events such as sort or column changes only reach the page while it is shown.
        MainThreadBus.getInstance().register(this);
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected Object loadInBackground() {
        // Runs off the main thread, and its result is passed to onLoadEnded.
        return AlbumHelper.getAlbums();
    }

    @Override
    protected void onLoadEnded(Object data) {
        // The loaded object is cast to a list of GroupEntity, so loadInBackground must return that
        // type.
        mAlbumAdapter.setGroups((List<GroupEntity>) data);
        // The empty view is bound after the groups are set, so it reflects the new list.
        mContentRecyclerView.setEmptyView(mEmptyView);
        ((VideoAlbumActivity) mActivity).changeTitleCount(mAlbumAdapter.getGroups().size());
        // Stops the pull-to-refresh spinner once data has arrived.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }



    @Override
    public boolean onBackPressed() {
        // While in select mode, Back leaves select mode and consumes the press; otherwise it
        // returns false so the caller handles Back.
        if (mAlbumSelector.isSelectMode()) {
            stopSelectModel();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all: {
                // Passes the opposite of the icon's current state, so each tap toggles between
                // selecting every group and clearing the selection.
                changeAllSelected(!v.isSelected());
                break;
            }
            case R.id.select_menu: {
                // The popup only opens with at least one group selected, which getTopMorePopupItem
                // relies on when it reads the first selected group.
                if (!mAlbumSelector.getSelected().isEmpty()) {
                    TopMorePopup popup = new TopMorePopup(mActivity, this);
                    popup.show(v);
                } else {
                    ToastUtils.showShort(mActivity, R.string.selected_bucket);
                }
                break;
            }
            case R.id.select_delete: {
                List<GroupEntity> entities = mAlbumSelector.getSelected();
                if (!entities.isEmpty()) {
                    // Collects the images of all selected groups. Select mode is only left when
                    // the dialog reports success, so a cancelled or failed delete keeps the
                    // selection.
                    List<ImageEntity> imageEntities = ImageRepository.getInstance().loadGroupImages(entities, AppConfig.MODE_MULTI);
                    ImageActions.showDeleteDialog((Activity) mActivity, imageEntities, new ImageActions.CompleteCallback() {
                        @Override
                        public void onComplete(boolean ok) {
                            if (ok) {
                                stopSelectModel();
                            }

                        }
                    });
                } else {
                    ToastUtils.showShort(mActivity, R.string.selected_bucket);
                }
                break;
            }

        }
    }

    @Override
    public void onSelectStateChanged(boolean selectMode) {
        // Passes the mode to the refresh layout, switches the activity title, clears the counter
        // and redraws the check marks.
        mRefreshLayout.setSelectModel(selectMode);
        ((VideoAlbumActivity) mActivity).changeTitleView(selectMode);
        resetTitleState();
        mAlbumAdapter.notifyCheckChanged();
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, selectSize));
        // The select-all icon turns on only when the count equals the adapter's normal groups. For
        // example, with 5 normal groups, selecting 5 turns it on and selecting 4 turns it off.
        mSelectAll.setSelected(selectSize == mAlbumAdapter.countNormalGroups());
        // With two or more groups selected, the more menu is dimmed to 0.3 opacity and made
        // unclickable. This limits its popup, whose rename and details entries act on the first
        // selected group, to a single selection.
        if (selectSize > 1) {
            mSelectMenu.setClickable(false);
            mSelectMenu.setAlpha(0.3f);
        } else {
            mSelectMenu.setClickable(true);
            mSelectMenu.setAlpha(1f);
        }
    }


    @Override
    public List<MenuItem> getMainPopupItem() {
        List<MenuItem> popupItems = new ArrayList<>();
        popupItems.add(MenuItem.create(R.string.select));
        popupItems.add(MenuItem.createWithArrow(R.string.view_as));
        popupItems.add(MenuItem.createWithArrow(R.string.sort_by));
        popupItems.add(MenuItem.createWithArrow(R.string.display_columns));
        MenuItem.create(R.string.create_video);
        popupItems.add(MenuItem.create(R.string.play_slide_show));
        MenuItem.create(R.string.setting);
        return popupItems;
    }

    @Override
    public List<MenuItem> getSecondSubPopupItem() {
        return PopupItems.getSortItems(false);
    }

    @Override
    public List<MenuItem> getThirdSubPopupItem() {
        return PopupItems.getRowItems();
    }

    @Override
    public List<MenuItem> getTopMorePopupItem() {
        // Needs a non-empty selection, which onClick checks before it shows the popup.
        GroupEntity entity = mAlbumSelector.getSelected().get(0);
        List<MenuItem> list = new ArrayList<>();
        MenuItem rename = MenuItem.create(R.string.main_rename);
        // Rename stays in the list but is disabled for groups that AlbumHelper.isSpecialBucket
        // reports.
        if (AlbumHelper.isSpecialBucket(entity)) {
            rename.setEnabled(false);
        }
        list.add(rename);
        list.add(MenuItem.create(R.string.copy_to));
        list.add(MenuItem.create(R.string.move_to));
        list.add(MenuItem.create(R.string.main_exif));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View clickView) {
        if (menuItem.getResId() == R.string.select) {
            // Select mode is only entered when there are groups to select.
            if (!mAlbumAdapter.getGroups().isEmpty()) {
                startSelectModel();
            } else {
                ToastUtils.showShort(mActivity, R.string.not_play_slide);
            }
        } else if (menuItem.getResId() == R.string.play_slide_show) {
            // The slide show uses every image from loadAllImages(false, 0L), not only the images
            // of one album.
            List<ImageEntity> entities = ImageRepository.getInstance().loadAllImages(false, 0L);
            if (entities.size() != 0) {
                PhotoPreviewActivity.openSlideActivity(mActivity, entities, null);
            } else {
                ToastUtils.showShort(mActivity, R.string.not_play_slide);
            }
        // sort types: 1 name, 2 count, 7 last modified, 3 date, 4 custom
        } else if (menuItem.getResId() == R.string.sort_by_name) {
            // Choosing the sort type already in use returns early, so the preference is not
            // rewritten and no reload event is posted.
            if (AppPrefs.getInstance().getOtherAlbumSortType() == 1) {
                return;
            }
            AppPrefs.getInstance().setOtherAlbumSortType(1);
            // The posted SelectionBuilder comes back to onSortTypeChange on this page, which
            // reloads the album list in the new order.
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (menuItem.getResId() == R.string.sort_by_count) {
            if (AppPrefs.getInstance().getOtherAlbumSortType() == 2) {
                return;
            }
            AppPrefs.getInstance().setOtherAlbumSortType(2);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (menuItem.getResId() == R.string.sort_by_last_modify) {
            if (AppPrefs.getInstance().getOtherAlbumSortType() == 7) {
                return;
            }
            AppPrefs.getInstance().setOtherAlbumSortType(7);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (menuItem.getResId() == R.string.sort_by_date) {
            if (AppPrefs.getInstance().getOtherAlbumSortType() == 3) {
                return;
            }
            AppPrefs.getInstance().setOtherAlbumSortType(3);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (menuItem.getResId() == R.string.custom) {
            if (AppPrefs.getInstance().getOtherAlbumSortType() == 4) {
                return;
            }
            AppPrefs.getInstance().setOtherAlbumSortType(4);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (menuItem.getResId() == R.string.sort_reverse) {
            // Reverse has no early return, so each tap flips the order and reloads.
            AppPrefs.getInstance().toggleOtherAlbumSortReverse();
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        // menu ids 2, 3 and 4 stand for the number of grid columns
        } else if (menuItem.getResId() == 2) {
            // Compares against the live AppConfig.columnCount, saves the new size, then posts
            // EmptyImageHolder so onColumnsChange applies the span.
            if (AppConfig.columnCount == 2) {
                return;
            }
            AppPrefs.getInstance().setAlbumViewSize(2);
            MainThreadBus.getInstance().post(new EmptyImageHolder());
        } else if (menuItem.getResId() == 3) {
            if (AppConfig.columnCount == 3) {
                return;
            }
            AppPrefs.getInstance().setAlbumViewSize(3);
            MainThreadBus.getInstance().post(new EmptyImageHolder());
        } else if (menuItem.getResId() == 4) {
            if (AppConfig.columnCount == 4) {
                return;
            }
            AppPrefs.getInstance().setAlbumViewSize(4);
            MainThreadBus.getInstance().post(new EmptyImageHolder());
        } else if (menuItem.getResId() == R.string.main_rename) {
            GroupEntity groupEntity = mAlbumSelector.getSelected().get(0);
            showEditDialog(groupEntity);
        } else if (menuItem.getResId() == R.string.copy_to) {
            // Copy and move use the images of all selected groups, while the true or false flag
            // tells MoveToAlbumActivity whether to copy or move.
            List<ImageEntity> items = ImageRepository.getInstance().getImagesInGroups(mAlbumSelector.getSelected());
            MoveToAlbumActivity.openMoveActivity(mActivity, items, true);
        } else if (menuItem.getResId() == R.string.move_to) {
            List<ImageEntity> items = ImageRepository.getInstance().getImagesInGroups(mAlbumSelector.getSelected());
            MoveToAlbumActivity.openMoveActivity(mActivity, items, false);
        } else if (menuItem.getResId() == R.string.main_exif) {
            // Details open for the first selected group only.
            DetailAlbumActivity.openDetailAlbumActivity(mActivity, mAlbumSelector.getSelected().get(0), true);
        }
    }

    @Override
    public void stopSelectModel() {
        mAlbumSelector.setSelectMode(false);
        mAlbumAdapter.notifyCheckChanged();
    }

    @Subscribe
    public void onColumnsChange(EmptyImageHolder holder) {
        // Applies AppConfig.columnCount as the grid span. The null check guards events arriving
        // before initData assigns the layout manager.
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(AppConfig.columnCount);
        }
    }

    @Subscribe
    public void onDataChange(ImageRef ref) {
        load();
    }

    @Subscribe
    public void onDataChange(EmptyImageHolderT holder) {
        load();
    }

    @Subscribe
    public void onDataChange(SelectionBuilderI builder) {
        load();
    }

    @Subscribe
    public void onSortTypeChange(SelectionBuilder ref) {
        load();
    }

    @Subscribe
    public void onSDLogoChange(SelectionBuilderS ref) {
        // Only redraws the existing items and does not reload data.
        if (mAlbumAdapter != null) {
            mAlbumAdapter.notifyCheckChanged();
        }
    }

    /**
     * Enters select mode if needed, then clears the selection for false or replaces it with every
     * group in the adapter for true, and redraws the check marks.
     */
    public void changeAllSelected(boolean select) {
        if (!mAlbumSelector.isSelectMode()) {
            mAlbumSelector.setSelectMode(true);
        }
        if (!select) {
            mAlbumSelector.clearSelection();
        } else {
            mAlbumSelector.replaceSelection(mAlbumAdapter.getGroups());
        }
        mAlbumAdapter.notifyCheckChanged();
    }
}
