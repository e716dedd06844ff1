/*
 * Base page for the home albums: it builds the selection title bar and the pull-to-refresh album
 * RecyclerView, loads the albums in the background and hands them to a subclass adapter. The
 * constructor runs initView and then initData, which calls the subclass initAdapter, so subclasses
 * get the view, selector and touch helper before they build their adapter. Selection state lives
 * in mAlbumSelector, which calls back onSelectSizeChanged and onSelectStateChanged to keep the
 * title bar current. Menu choices either act on the selected albums or store a preference and post
 * a MainThreadBus event, and subscribed pages reload when they receive it.
 */
package com.tormero.gallery.module.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.AddSelectPictureActivity;
import com.tormero.gallery.activity.DetailAlbumActivity;
import com.tormero.gallery.activity.ExcludeAlbumActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.MoveToAlbumActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.SetCoverActivity;
import com.tormero.gallery.activity.ShareActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.NewAlbumDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.image2.BooleanHolder;
import com.tormero.gallery.module.image2.EmptyImageHolder;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.module.shortcut.ShortcutUtil;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.SubPopup;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.popup.TopSubPopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.FileUtils;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.AutoRefreshLayout;
import com.tormero.gallery.view.recyclerview.DragCallback;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseAlbumPageItem extends BaseCustomPagerItem implements GroupSelection.GroupSelectionListener {

    /**
     * Album made in the new-album dialog; once a later load finds it past the first row, the list
     * scrolls to it and the field is cleared.
     */
    private GroupEntity mScrollAlbum;

    protected GalleryRecyclerView mContentRecyclerView;

    protected AutoRefreshLayout mRefreshLayout;

    /**
     * Holds select mode and the selected groups, and is handed to the subclass adapter, so both
     * read the same selection.
     */
    protected GroupSelection mAlbumSelector;

    protected ItemTouchHelper mItemTouchHelper;

    protected TextView mSelectCount;

    protected ColorImageView mSelectAll;

    protected TextView mSelectDelete;

    protected ImageView mSelectMenu;

    protected DragCallback mDragCallback;

    public BaseAlbumPageItem(BaseGalleryActivity activity) {
        super(activity);

        // Order matters: initData uses the RecyclerView made in initView, and initAdapter needs
        // mItemTouchHelper from initView.
        initView();
        initData();
    }

    private void initData() {
        mAlbumSelector = new GroupSelection();

        // 每个item之间间隔8dp
        mContentRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(mActivity, 8.0f)));
        // recycleview PaddingTop RecycleView的顶部有一段padding
        int padding = DensityUtils.dpToPx(mActivity, 2.0f);
        mContentRecyclerView.setPadding(padding, padding, padding, padding);
        // 初始化adapter
        initAdapter();

        // From here on, selection changes call back into onSelectSizeChanged and
        // onSelectStateChanged.
        mAlbumSelector.setListener(this);
    }

    private void initView() {
        // Title bar used while selecting; its select-all, delete and menu buttons all route to
        // onClick.
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_album_title_operation, null);

        mSelectAll = mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);

        mSelectCount = mOperationTitleView.findViewById(R.id.select_count);

        mSelectDelete = mOperationTitleView.findViewById(R.id.select_delete);
        mSelectDelete.setOnClickListener(this);

        mSelectMenu = mOperationTitleView.findViewById(R.id.select_menu);
        mSelectMenu.setOnClickListener(this);

        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_album_page_item, null);

        // 整个相册列表的下拉刷新view
        mRefreshLayout = (AutoRefreshLayout) mContentView.findViewById(R.id.swipe_refresh_layout);
        // 相册列表
        mContentRecyclerView = (GalleryRecyclerView) mContentView.findViewById(R.id.recyclerview);
        // 与RecyclerView绑定
        mRefreshLayout.bindWithRecyclerView(mContentRecyclerView);
        // 默认相册列表不可见
        mContentRecyclerView.setVisibility(View.INVISIBLE);
        mContentRecyclerView.setAlwaysScrollToTop(true);

        mDragCallback = new DragCallback(new DragCallback.DragListener() {
            @Override
            public boolean canMove(int vh) {
                // The subclass decides, so positions its adapter marks as fixed refuse to move.
                return canPositionMove(vh);
            }
        });
        // With long-press dragging off, a drag starts only through mItemTouchHelper, which the
        // adapter receives in initAdapter.
        mDragCallback.setLongPressDragEnabled(false);
        // ItemTouchHelper, 实现拖拽功能
        mItemTouchHelper = new ItemTouchHelper(mDragCallback);
        mItemTouchHelper.attachToRecyclerView(mContentRecyclerView);
        // 新建相册button
        ImageView newAlbumButton = (ImageView) mContentView.findViewById(R.id.new_album_button);
        // The filter multiplies each colour channel by the theme colour and adds 1, so the icon
        // takes the theme tint.
        newAlbumButton.setColorFilter(new LightingColorFilter(mActivity.getResources().getColor(R.color.activity_theme), 1));
        newAlbumButton.setOnClickListener(this);
    }

    /**
     * True when any selected group has id 6; onSelectSizeChanged then dims and disables the delete
     * button.
     */
    private boolean isContainInvaildGroup() {
        List<GroupEntity> groups = mAlbumSelector.getSelected();
        for(GroupEntity groupEntity : groups) {
            if(groupEntity.getId() == 6) {
                return true;
            }
        }

        return false;
    }

    private void resetTitleState() {
        // Shows a count of 0 and unchecks select-all whenever select mode starts or stops.
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    protected abstract boolean canPositionMove(int position);

    /**
     * Enters select mode if needed, then clears the selection or selects every album except those
     * whose id is 10. For example, with five albums where one has id 10, four end up selected.
     */
    public void changeAllSelected(boolean select) {
        if(!mAlbumSelector.isSelectMode())
            mAlbumSelector.setSelectMode(true);

        if(!select) {
            mAlbumSelector.clearSelection();
        }else {
            // Works on a copy so that removing entries cannot change the list the adapter shows.
            List<GroupEntity> albumList = new ArrayList<>(getAlbumList());

            Iterator<GroupEntity> iterator = albumList.iterator();
            while (iterator.hasNext()) {
                GroupEntity groupEntity = iterator.next();
                if(groupEntity.getId() == 10) {
                    iterator.remove();
                }
            }

            mAlbumSelector.replaceSelection(albumList);
        }

        // Redraws the check marks, because the adapter shows the selector's new state only after
        // refreshCheckStates.
        notifyCheckChanged();
    }

    protected abstract List<GroupEntity> getAlbumList();

    @Override
    public List<MenuItem> getFirstSubPopupItem() {
        List<MenuItem> items = new ArrayList<>();
        // Exactly one of the two view items carries the hook mark, the one matching the stored
        // view mode.
        boolean isList = AppPrefs.getInstance().isViewAsList();

        items.add(isList ? MenuItem.createWithHook(R.string.view_as_list) : MenuItem.create(R.string.view_as_list));
        items.add(!isList ? MenuItem.createWithHook(R.string.view_as_grid) : MenuItem.create(R.string.view_as_grid));

        return items;
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        List<MenuItem> items = new ArrayList<>();

        items.add(MenuItem.create(R.string.search_photos));
        items.add(MenuItem.create(R.string.select));
        items.add(MenuItem.create(R.string.collage));
        items.add(MenuItem.createWithArrow(R.string.view_as));
        items.add(MenuItem.createWithArrow(R.string.sort_by));

        // The column submenu is added only on the grid page.
        if(this instanceof AlbumGridPageItem)
            items.add(MenuItem.createWithArrow(R.string.display_columns));

        MenuItem.create(R.string.create_video);

        items.add(MenuItem.create(R.string.play_slide_show));
        items.add(MenuItem.create(R.string.exclude_album));
        items.add(MenuItem.create(R.string.new_album));

        MenuItem.create(R.string.setting);

        return items;
    }

    @Override
    public List<MenuItem> getSecondSubPopupItem() {
        return PopupItems.getSortItems(true);
    }

    protected abstract int getSelectCount();

    @Override
    public List<MenuItem> getThirdSubPopupItem() {
        return PopupItems.getRowItems();
    }

    @Override
    public List<MenuItem> getTopMorePopupItem() {
        List<GroupEntity> groups = mAlbumSelector.getSelected();
        List<MenuItem> items = new ArrayList<>();

        MenuItem menuItemRename = MenuItem.create(R.string.main_rename);
        MenuItem menuItemSetCover = MenuItem.createWithArrow(R.string.set_cover);
        MenuItem menuItemExif = MenuItem.create(R.string.main_exif);

        // Rename needs exactly one selected album that is not built in, while set cover and
        // details only need exactly one album.
        if (groups.size() != 1 || AlbumHelper.isBuiltInAlbum(groups.get(0))) {
            menuItemRename.setEnabled(false);
        }
        if (groups.size() != 1) {
            menuItemExif.setEnabled(false);
            menuItemSetCover.setEnabled(false);
        }

        // Offers Unpin when AlbumHelper reports every selected group as pinned, and Pin otherwise.
        items.add(MenuItem.create(AlbumHelper.allPinned(groups) ? R.string.unpin : R.string.pin));
        items.add(menuItemRename);
        items.add(MenuItem.create(R.string.copy_to));
        items.add(MenuItem.create(R.string.move_to));

        // Shortcut only for a single album, and only when the launcher accepts pinned-shortcut
        // requests.
        if (groups.size() == 1 && ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity)) {
            items.add(MenuItem.create(R.string.create_shortcut));
        }

        items.add(MenuItem.create(R.string.main_share));
        items.add(menuItemSetCover);
        items.add(menuItemExif);

        items.add(MenuItem.create(R.string.play_slide_show));

        return items;
    }

    @Override
    public List<MenuItem> getTopSubPopupItem() {
        return PopupItems.getSelectItems();
    }

    protected abstract void initAdapter();

    @Override
    public boolean isInEdit() {
        return mAlbumSelector != null && mAlbumSelector.isSelectMode();
    }

    @Override
    protected Object loadInBackground() {
        // Runs off the main thread and gathers the total image count, the album list and the
        // trashed-image count into one LoadResult for onLoadEnded.
        LoadResult result = new LoadResult();

        result.allImageCount = ImageRepository.getInstance().getAllImageCount();
        result.albums = AlbumHelper.getAllAlbums(mActivity, AppConfig.lastVersion);
        result.hiddenCount = HideImageDao.getInstance().getTrashedImages().size();

        return result;
    }

    protected abstract void notifyCheckChanged();

    @Override
    public boolean onBackPressed() {
        // Back leaves select mode and consumes the event; outside select mode it returns false so
        // the caller handles it.
        if (mAlbumSelector.isSelectMode()) {
            stopSelectModel();
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that come too close together are dropped.
        if (UiUtils.isRapidClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.new_album_button) {
            // With no albums loaded, no dialog opens and a toast is shown instead.
            if (getAlbumList().isEmpty()) {
                ToastUtils.showShort(mActivity, R.string.not_play_slide);
                return;
            }

            this.showNewAlbumDialog();
        }else if (id == R.id.select_all) {
            // The button's selected state tracks whether everything is selected, so tapping it
            // when checked clears the selection.
            changeAllSelected(!v.isSelected());
        }else if (id == R.id.select_delete) {
            List<GroupEntity> groups = mAlbumSelector.getSelected();
            if (groups.isEmpty()) {
                ToastUtils.showShort(mActivity, R.string.selected_bucket);
                return;
            }

            // Deletes every image in the selected albums; select mode ends only when the dialog
            // reports success.
            List<ImageEntity> images = ImageRepository.getInstance().getImagesInAlbums(groups);
            ImageActions.showDeleteDialog((Activity) mActivity, images, (ImageActions.CompleteCallback) new ImageActions.CompleteCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        stopSelectModel();
                    }
                }
            });
        } else if (id == R.id.select_menu){
            if (mAlbumSelector.getSelected().isEmpty()) {
                ToastUtils.showShort(mActivity, R.string.selected_bucket);
                return;
            }

            new TopMorePopup(mActivity, this).show(v);
        }
    }

    @Override
    protected void onLoadEnded(Object result) {
        LoadResult loadResult = (LoadResult) result;

        ((MainActivity) mActivity).changeAllImageCount(loadResult.allImageCount);
        refreshData(loadResult);

        if (mScrollAlbum != null) {
            // indexOf gives -1 when the album is missing, and curPos > 0 also skips the first row.
            // In both cases mScrollAlbum is kept for the next load. Example: on a 1080 x 2340
            // screen the offset passed is 1080 / 3 = 360.
            int curPos = loadResult.albums.indexOf(mScrollAlbum);
            if (curPos > 0 && curPos < loadResult.albums.size()) {
                scrollToNewAlbum(curPos, Math.min(ScreenUtils.getScreenWidth(mActivity), ScreenUtils.getScreenHeight(mActivity)) / 3);
                mScrollAlbum = null;
            }
        }

        // The list starts invisible and the empty view is attached only after a load, so the empty
        // placeholder does not flash while loading.
        mContentRecyclerView.setEmptyView(mContentView.findViewById(R.id.empty_view));
        mContentRecyclerView.setVisibility(View.VISIBLE);

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity)) {
            // Pinned shortcuts are refreshed from the freshly loaded albums, where the launcher
            // supports them.
            ShortcutUtil.refreshShortcutIcons(mActivity, loadResult.albums);
        }

        if (mRefreshLayout != null) {
            // Ends the pull-to-refresh spinner once the data is shown.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchorView) {
        // Dispatch is by the item's resource id. The plain ids 2, 3 and 4 set that column count,
        // and 0 and 1 come from the set-cover submenu.
        if (item.getResId() == R.string.select) {
            startSelectModel();
        } else if (item.getResId() == R.string.view_as) {
            new SubPopup(mActivity, 1, this).show(anchorView);
        } else if (item.getResId() == R.string.view_as_list) {
            // Returns early when the mode is unchanged; otherwise it stores the mode and posts
            // BooleanHolder with the new value so listeners can switch views.
            if (AppPrefs.getInstance().isViewAsList()) {
                return;
            }

            AppPrefs.getInstance().setViewAsList(true);
            MainThreadBus.getInstance().post(BooleanHolder.create(true));
        } else if (item.getResId() == R.string.view_as_grid) {
            if (!AppPrefs.getInstance().isViewAsList()) {
                return;
            }

            AppPrefs.getInstance().setViewAsList(false);
            MainThreadBus.getInstance().post(BooleanHolder.create(false));
        } else if (item.getResId() == R.string.sort_by) {
            new SubPopup(mActivity, 2, this).show(anchorView);
        } else if (item.getResId() == R.string.sort_default) {
            // Sort types are stored as the numbers 0, 1, 2, 7, 3 and 4. Each branch returns if its
            // type is already current, else it stores the type and posts SelectionBuilder, which
            // makes the list page reload. Only the default sort also resets the repository's sort
            // order.
            if (AppPrefs.getInstance().getAlbumSortType() == 0) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(0);
            ImageRepository.getInstance().resetSortOrder();
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.sort_by_name) {
            if (AppPrefs.getInstance().getAlbumSortType() == 1) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(1);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.sort_by_count) {
            if (AppPrefs.getInstance().getAlbumSortType() == 2) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(2);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.sort_by_last_modify) {
            if (AppPrefs.getInstance().getAlbumSortType() == 7) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(7);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.sort_by_date) {
            if (AppPrefs.getInstance().getAlbumSortType() == 3) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(3);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.custom) {
            if (AppPrefs.getInstance().getAlbumSortType() == 4) {
                return;
            }

            AppPrefs.getInstance().setAlbumSortType(4);
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.sort_reverse) {
            // Reverse has no early return: each tap flips the stored direction and reloads.
            AppPrefs.getInstance().toggleMainAlbumSortReverse();
            MainThreadBus.getInstance().post(SelectionBuilder.create());
        } else if (item.getResId() == R.string.display_columns) {
            new SubPopup(mActivity, 3, this).show(anchorView);
        } else if (item.getResId() == 2) {
            // Checks the current AppConfig.columnCount, so picking the count already shown posts
            // nothing.
            if (AppConfig.columnCount != 2) {
                AppPrefs.getInstance().setAlbumViewSize(2);
                MainThreadBus.getInstance().post(new EmptyImageHolder());
            }
        } else if (item.getResId() == 3) {
            if (AppConfig.columnCount != 3) {
                AppPrefs.getInstance().setAlbumViewSize(3);
                MainThreadBus.getInstance().post(new EmptyImageHolder());
            }
        } else if (item.getResId() == 4) {
            if (AppConfig.columnCount != 4) {
                AppPrefs.getInstance().setAlbumViewSize(4);
                MainThreadBus.getInstance().post(new EmptyImageHolder());
            }
        } else if (item.getResId() == R.string.play_slide_show) {
            // Slideshow of the selected albums' images. With nothing selected it uses every image,
            // reversed when AppConfig.showHidden is set, and shows a toast if there are none.
            List<GroupEntity> selectList = mAlbumSelector.getSelected();
            List<ImageEntity> images;
            if (!selectList.isEmpty()) {
                images = ImageRepository.getInstance().getImagesInAlbums(selectList);
                PhotoPreviewActivity.openSlideActivity(mActivity, images, null);
            }else {
                images = ImageRepository.getInstance().getAllImages();
                if (images.size() == 0) {
                    ToastUtils.showShort(mActivity, R.string.not_play_slide);
                    return;
                }

                if (AppConfig.showHidden) {
                    Collections.reverse(images);
                }

                PhotoPreviewActivity.openSlideActivity(mActivity, images, null);
            }
        } else if (item.getResId() == R.string.exclude_album) {
            ExcludeAlbumActivity.open(mActivity);
        } else if(item.getResId() == R.string.new_album) {
            // Same guard as the new-album button: with no albums, only a toast is shown.
            if(!getAlbumList().isEmpty()) {
                showNewAlbumDialog();
                return;
            }

            ToastUtils.showShort(mActivity, R.string.not_play_slide);
        } else if (item.getResId() == R.string.pin) {
            // A copy of the selection is passed. If updateGroupsAsync returns false, select mode
            // stays on.
            if (! ImageActions.updateGroupsAsync(new ArrayList<>(mAlbumSelector.getSelected()), true)) {
                return;
            }

            stopSelectModel();
        } else if (item.getResId() == R.string.unpin) {
            if (! ImageActions.updateGroupsAsync(new ArrayList<>(mAlbumSelector.getSelected()), false)) {
                return;
            }

            stopSelectModel();
        } else if (item.getResId() == R.string.main_rename) {
            // Uses the first selected album; getTopMorePopupItem enables rename only for a single
            // non-built-in selection.
            showEditDialog(mAlbumSelector.getSelected().get(0));
        } else if (item.getResId() == R.string.copy_to) {
            List<ImageEntity> images = ImageRepository.getInstance().getImagesInAlbums(mAlbumSelector.getSelected());
            MoveToAlbumActivity.openMoveActivity(mActivity, images, true);
        } else if (item.getResId() == R.string.move_to) {
            List<ImageEntity> images = ImageRepository.getInstance().getImagesInAlbums(mAlbumSelector.getSelected());
            MoveToAlbumActivity.openMoveActivity(mActivity, images, false);
        } else if (item.getResId() == R.string.create_shortcut) {
            ShortcutUtil.addShortcut(mActivity, mAlbumSelector.getSelected().get(0));
            ((MainActivity) mActivity).startShortcutRequest();
        } else if (item.getResId() == R.string.main_share) {
            // Every image of the selected albums is put into a new SelectionManager, so the share
            // screen starts with all of them selected.
            List<GroupEntity> groups = new ArrayList<>(mAlbumSelector.getSelected());
            List<ImageEntity> images = ImageRepository.getInstance().getImagesInAlbums(groups);
            SelectionManager selector = new SelectionManager();
            selector.retainSelected(images);
            selector.resetSelection(images);
            ShareActivity.share(mActivity, images, selector);
        } else if (item.getResId() == R.string.set_cover) {
            new TopSubPopup(mActivity, this).show(anchorView);
        } else if (item.getResId() == 0) {
            // Opens the cover picker for the single selected album, then leaves select mode.
            SetCoverActivity.open(mActivity, mAlbumSelector.getSelected().get(0));
            stopSelectModel();
        } else if (item.getResId() == 1) {
            // Passes an empty name to renameAlbum, then posts ImageRef so subscribed pages reload
            // before select mode ends.
            ImageRepository.getInstance().renameAlbum(mAlbumSelector.getSelected().get(0), "");
            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
            stopSelectModel();
        } else if (item.getResId() == R.string.main_exif) {
            DetailAlbumActivity.openDetailAlbumActivity(mActivity, mAlbumSelector.getSelected().get(0), true);
        }
    }

    @Override
    public void onSelectSizeChanged(int size) {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, size));

        // Checked only for a nonzero selection equal to the adapter's count, so 0 of 0 albums
        // leaves select-all unchecked.
        boolean allSlected = size > 0 && size == getSelectCount();
        mSelectAll.setSelected(allSlected);

        // With no albums at all, select-all is dimmed to 40% and disabled.
        if (getSelectCount() == 0) {
            mSelectAll.setEnabled(false);
            mSelectAll.setAlpha(0.4f);
        }else {
            mSelectAll.setEnabled(true);
            mSelectAll.setAlpha(1f);
        }

        if(isContainInvaildGroup()) {
            mSelectDelete.setAlpha(0.4f);
            mSelectDelete.setEnabled(false);
        } else {
            mSelectDelete.setAlpha(1f);
            mSelectDelete.setEnabled(true);
        }
    }

    @Override
    public void onSelectStateChanged(boolean selecting) {
        // Tells the refresh layout and the MainActivity title about the mode, resets the count,
        // redraws checks and hides the new-album view while selecting.
        mRefreshLayout.setSelectModel(selecting);
        ((MainActivity) mActivity).changeTitleView(selecting);
        resetTitleState();
        notifyCheckChanged();

        if (selecting) {
            mContentView.findViewById(R.id.new_album_view).setVisibility(View.GONE);
        }else {
            mContentView.findViewById(R.id.new_album_view).setVisibility(View.VISIBLE);
        }
    }

    protected abstract void refreshData(LoadResult result);

    protected abstract void scrollToNewAlbum(int curPos, int offset);

    public void showNewAlbumDialog() {
        NewAlbumDialog dialog = new NewAlbumDialog(mActivity, new NewAlbumDialog.NewAlbumListener() {
            @Override
            public void onBind(EditText editView) {
                editView.setText(FileUtils.generateAlbumName(mActivity));
                editView.setSelectAllOnFocus(true);
                editView.setHighlightColor(mActivity.getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showSoftInput(editView, mActivity);
            }

            @Override
            public void onConfirm(Dialog dialog, String path) {
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(path);
                // The bucket id comes from the lower-cased path, so paths differing only in letter
                // case get the same id.
                group.setBucketId(path.toLowerCase().hashCode());
                group.setBucketName(FileUtils.getFileName(path));
                // Remembered so that the load after pictures are added scrolls to the new album.
                mScrollAlbum = group;
                AddSelectPictureActivity.open(mActivity, group, AppConfig.lastVersion);
                dialog.dismiss();
            }
        });
        // Any exception thrown while showing the dialog is printed and then ignored, so the page
        // carries on.
        try {
            dialog.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void startSelectModel() {
        mAlbumSelector.setSelectMode(true);
        notifyCheckChanged();
    }

    @Override
    public void stopSelectModel() {
        mAlbumSelector.setSelectMode(false);
        notifyCheckChanged();
    }

    /**
     * Holder passed from loadInBackground to onLoadEnded. hiddenCount is the number of trashed
     * images from HideImageDao, and refreshData passes it to the adapter.
     */
    static class LoadResult {

        int allImageCount;
        List<GroupEntity> albums;
        int hiddenCount;
    }
}
