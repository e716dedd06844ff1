/*
 * Shows the media of one album group inside a swappable page item (timeline or grid) and drives
 * the two-state title bar, the selection actions and the popup menus around it. The group and a
 * data type come from the launching intent, or for shortcut launches from parsed extra data, which
 * may instead forward to another activity and finish before any view is bound. bindView wires the
 * title views and builds the page item; replaceItemView swaps it when the view mode changes. Menu
 * choices mostly write AppPrefs or AppConfig values and post bus events (SelectionBuilderL,
 * ColumnsChangeEvent, DateViewChangeEvent) rather than calling the page item. The public methods
 * setPicCount, onSelectSizeChanged and onSelectStateChanged update the title from outside, and
 * isAllFavorite, recomputed on each selection-size change, decides whether collection actions add
 * or remove.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.EditTextDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.home.AlbumImageBasePageItem;
import com.tormero.gallery.module.home.AlbumImageGridPageItem;
import com.tormero.gallery.module.home.AlbumImageTimelinePageItem;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.DateViewChangeEvent;
import com.tormero.gallery.module.image2.ExitAlbumEvent;
import com.tormero.gallery.module.image2.SelectionBuilderL;
import com.tormero.gallery.module.shortcut.ShortcutUtil;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.SubPopup;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.MediaUris;
import com.tormero.gallery.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and menu listener, so every popup built here with "this" routes
 * its choices back to onMenuItemClick.
 */
public class AlbumImageActivity extends BaseGalleryActivity implements View.OnClickListener, ListPopup.MenuItemClickListener
{
    /**
     * Child 0 is the normal title and child 1 the selection bar, as onSelectStateChanged and
     * replaceItemView switch them.
     */
    private ViewFlipper mTitleViewFlipper;
    private ImageView mBack;
    private TextView mPhotoName;
    private TextView mPicCount;
    private ImageView mMainMorePop;

    private ColorImageView mSelectAll;
    private TextView mSelectCount;
    private TextView mSelectDelete;
    private TextView mSelectUnfavorite;
    private TextView mSelectShare;
    private ImageView mSelectMore;

    /**
     * Set in interceptBeforeSetContentView and replaced by onNewIntent for shortcut intents; its
     * id is compared with 2, 3 and 6 to pick buttons, toasts and redirects.
     */
    private GroupEntity mGroupEntity;
    private ViewGroup mMainContainer;
    /**
     * Passed unchanged to each new page item and to AddSelectPictureActivity; defaults to
     * AppConfig.lastVersion when the extra is absent.
     */
    private int mDataType;
    /**
     * True only while the shown group came from a shortcut intent; exit() then ignores requests to
     * finish.
     */
    private boolean isShortcut;
    /**
     * Mirrors allItemsValid() of the current selector as of the last onSelectSizeChanged; its
     * negation is the flag sent to setCollectionAsync and it picks the collection label in the top
     * menu.
     */
    private boolean isAllFavorite;
    /**
     * Null until bindView runs; most handlers below use it without a null check, so they assume
     * bindView has completed.
     */
    private AlbumImageBasePageItem mCurrentPageItem;
    /**
     * Holds the most recently shown popup so replaceItemView can dismiss it when the page item
     * changes.
     */
    private ListPopup mPopupMenu;

    /**
     * Uses AppConfig.lastVersion as the data type, the same default interceptBeforeSetContentView
     * falls back to.
     */
    public static void openAlbum(Activity context, GroupEntity entity)
    {
        openAlbum(context, entity, AppConfig.lastVersion);
    }

    /**
     * The activity is started only from the Runnable handed to showFeaturesInterstitial, so the
     * launch waits on whatever that call does first. The extra keys "group_entity" and "data_type"
     * must match the keys read back in interceptBeforeSetContentView.
     */
    public static void openAlbum(final Activity activity, final GroupEntity entity, final int dataType)
    {
        AdManager.showFeaturesInterstitial(activity, true, new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(activity, AlbumImageActivity.class);
                intent.putExtra("group_entity", entity);
                intent.putExtra("data_type", dataType);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_album_image;
    }

    @Override
    protected boolean isCheckScroll()
    {
        return true;
    }

    /**
     * Each path that calls finish() returns true; every other path returns the base
     * implementation's result.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState)
    {
        // A normal launch reads both extras; a shortcut launch then overwrites the group with one
        // parsed from "extra_data" while keeping the data type read here.
        mGroupEntity = getIntent().getParcelableExtra("group_entity");
        mDataType = getIntent().getIntExtra("data_type", AppConfig.lastVersion);
        if (ShortcutUtil.isShortcutIntent(getIntent()))
        {
            String extraData = getIntent().getStringExtra("extra_data");
            mGroupEntity = ShortcutUtil.parseGroupEntity(extraData);
            // An empty bucket name is treated as a failed parse: the user gets a toast and the
            // activity finishes.
            if (TextUtils.isEmpty(mGroupEntity.getBucketName()))
            {
                ToastUtils.showShort(this, R.string.shortcut_data_error);
                finish();
                return true;
            } else if (mGroupEntity.getId() == 3)
            {
                VideoAlbumActivity.openVideoAlbum(this);
                finish();
                return true;
            } else if (mGroupEntity.getId() == 6)
            {
                AddressAlbumActivity.openAddress(this);
                finish();
                return true;
            }
            isShortcut = true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState)
    {
        super.bindView(rootView, savedInstanceState);

        mTitleViewFlipper = (ViewFlipper) findViewById(R.id.title_switcher);
        mBack = (ImageView) findViewById(R.id.back);
        mPhotoName = (TextView) findViewById(R.id.photo_name);
        // Relies on mGroupEntity having been set by interceptBeforeSetContentView, which runs
        // before content binding.
        mPhotoName.setText(mGroupEntity.getBucketName());
        mPicCount = (TextView) findViewById(R.id.pic_count);
        mMainMorePop = (ImageView) findViewById(R.id.image_main_iv_function_pup);

        mSelectAll = (ColorImageView) findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mSelectDelete = (TextView) findViewById(R.id.select_delete);
        mSelectUnfavorite = (TextView) findViewById(R.id.select_unfavorite);
        mSelectShare = (TextView) findViewById(R.id.select_share);
        mSelectMore = (ImageView) findViewById(R.id.select_menu);
        // For a group with id 2 the delete button is hidden and the unfavorite button shown in its
        // place.
        if (mGroupEntity.getId() == 2)
        {
            mSelectDelete.setVisibility(View.GONE);
            mSelectUnfavorite.setVisibility(View.VISIBLE);
        }

        initListener();

        mMainContainer = (ViewGroup) findViewById(R.id.main_container);
        // The stored preference picks the initial mode; the view-as menu items later change both
        // the preference and the page item.
        boolean isTimeLine = AppPrefs.getInstance().isAlbumImageTimeline();
        replaceItemView(isTimeLine);

    }

    /**
     * Detaching the old item before attaching the new one keeps a single page item in the
     * container. The popup is dismissed because main-menu items depend on the item type (sort_by
     * only for grid, date_view only for timeline), and the flipper returns to child 0 so a
     * selection bar from the old item does not linger.
     */
    public void replaceItemView(boolean isTimeline)
    {
        if (mCurrentPageItem != null)
        {
            mCurrentPageItem.detachFromParent();
        }
        mCurrentPageItem = isTimeline ? new AlbumImageTimelinePageItem(this, mGroupEntity, mDataType) : new AlbumImageGridPageItem(this, mGroupEntity, mDataType);
        mCurrentPageItem.attachToParent(mMainContainer);
        if (mPopupMenu != null)
        {
            mPopupMenu.onDismiss();
        }
        if (mTitleViewFlipper != null)
        {
            mTitleViewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Stores the index returned by the page item into mScrollIndex; before bindView there is no
     * page item and the call does nothing.
     */
    @Override
    public void scrollToItem(ImageEntity image)
    {
        if (mCurrentPageItem != null)
        {
            mScrollIndex = mCurrentPageItem.scrollToItem(image);
        }
    }

    private void initListener()
    {
        mBack.setOnClickListener(this);
        mMainMorePop.setOnClickListener(this);
        mSelectMore.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectUnfavorite.setOnClickListener(this);
        mSelectDelete.setOnClickListener(this);
        mSelectShare.setOnClickListener(this);
    }

    @Override
    protected boolean needRegisterAppBus()
    {
        return true;
    }

    /**
     * Request code 1 and the puzzle/edit codes act whatever the result code is, since they are
     * checked before RESULT_OK; share, set-as and add-to leave selection mode only on RESULT_OK.
     * Puzzle and edit also leave selection mode before refreshing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            AlbumManager.getInstance().refresh();
        } else if (requestCode == REQUEST_CODE_PUZZLE || requestCode == REQUEST_CODE_EDIT)
        {
            mCurrentPageItem.stopSelectedModel();
            AlbumManager.getInstance().refresh();
        } else if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_SHARE || requestCode == REQUEST_CODE_SET_AS || requestCode == REQUEST_CODE_ADD_TO)
            {
                mCurrentPageItem.stopSelectedModel();
            }
        }
    }

    /**
     * In selection mode, back only leaves selection mode. Otherwise, when the tracker counts one
     * activity or fewer, the app's launch intent is started first so the task does not simply
     * close; any exception there is printed and ending still proceeds.
     */
    @Override
    public void onBackPressed()
    {
        if (mCurrentPageItem.getPictureSelector().isSelectMode())
        {
            mCurrentPageItem.stopSelectedModel();
            return;
        }
        if (ActivityTracker.getInstance().getActivityCount() <= 1)
        {
            try
            {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks arriving too close together are dropped before any dispatch.
        if (UiUtils.isRapidClick()) return;
        final int vId = v.getId();
        if (vId == R.id.image_main_iv_function_pup)
        {
            // A new popup is built on every click and kept in mPopupMenu so a later view swap can
            // dismiss it.
            mPopupMenu = new MainPopup(this, this);
            mPopupMenu.show(v);
        } else if (vId == R.id.back)
        {
            onBackPressed();
        } else if (vId == R.id.select_all)
        {
            // The select-all view's own selected state decides the direction;
            // refreshAllSelectState keeps that state matching the selection count.
            mCurrentPageItem.changeAllSelected(!v.isSelected());
        } else if (vId == R.id.select_unfavorite)
        {
            // With nothing selected the toast wording depends on the group: the video string for
            // id 3, the picture string otherwise.
            List<ImageEntity> selectImages = mCurrentPageItem.getSelectImages();
            if (selectImages.isEmpty())
            {
                if (mGroupEntity.getId() == 3)
                {
                    ToastUtils.showShort(this, R.string.selected_video);
                } else
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                }
                return;
            }
            // When every selected item is valid per isAllFavorite, false is passed (remove);
            // otherwise true (add). Selection mode ends only when the call returns true.
            boolean isAsync = ImageActions.setCollectionAsync(this, selectImages, !isAllFavorite);
            if (isAsync)
            {
                mCurrentPageItem.stopSelectedModel();
            }
        } else if (vId == R.id.select_delete)
        {
            List<ImageEntity> selectImages = mCurrentPageItem.getSelectImages();
            if (selectImages.isEmpty())
            {
                if (mGroupEntity.getId() == 3)
                {
                    ToastUtils.showShort(this, R.string.selected_video);
                } else
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                }
                return;
            }
            // Selection mode ends only if the dialog's callback reports success, so a cancelled or
            // failed delete keeps the selection.
            ImageActions.showDeleteDialog(this, selectImages, new ImageActions.CompleteCallback()
            {
                @Override
                public void onComplete(boolean success)
                {
                    if (success)
                    {
                        mCurrentPageItem.stopSelectedModel();
                    }
                }
            });
        } else if (vId == R.id.select_share)
        {
            if (mCurrentPageItem.getSelectImages().isEmpty())
            {
                if (mGroupEntity.getId() == 3)
                {
                    ToastUtils.showShort(this, R.string.selected_video);
                } else
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                }
                return;
            }
            // Passes every image together with the selector rather than only the selected list,
            // leaving ShareActivity to pick the selected ones.
            ShareActivity.share(this, mCurrentPageItem.getAllImages(), mCurrentPageItem.getPictureSelector());
        } else if (vId == R.id.select_menu)
        {
            if (mCurrentPageItem.getSelectImages().isEmpty())
            {
                if (mGroupEntity.getId() == 3)
                {
                    ToastUtils.showShort(this, R.string.selected_video);
                } else
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                }
                return;
            }
            // Reached only with a non-empty selection, which later actions such as set_up_photos
            // rely on when they read the first element.
            mPopupMenu = new TopMorePopup(this, this);
            mPopupMenu.show(v);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The page item is detached before the base class tears down the activity.
        if (mCurrentPageItem != null)
        {
            mCurrentPageItem.detachFromParent();
        }
        super.onDestroy();
    }

    /**
     * Delivered through the Otto bus; needRegisterAppBus returning true is what this subscription
     * depends on.
     */
    @com.squareup.otto.Subscribe
    public void onExitAlbum(ExitAlbumEvent ev)
    {
        finish();
    }

    /**
     * Dispatches on the item's resource id; items that match no branch here fall through to
     * omSelectMenuClick, which handles selection actions.
     */
    @Override
    public void onMenuItemClick(MenuItem item, View v)
    {
        if (item.getResId() == R.string.add_photos)
        {
            AddSelectPictureActivity.open(this, mGroupEntity, mDataType);
        } else if (item.getResId() == R.string.select)
        {
            // Selection mode is entered only when the page item has at least one image; an empty
            // album shows a toast instead.
            if (mCurrentPageItem.getAllImages().size() == 0)
            {
                ToastUtils.showShort(this, R.string.not_play_slide);
            } else
            {
                mCurrentPageItem.startSelectedModel();
            }
        } else if (item.getResId() == R.string.view_as)
        {
            mPopupMenu = new SubPopup(this, 1, this);
            mPopupMenu.show(v);
        } else if (item.getResId() == R.string.view_as_grid)
        {
            // The view-mode items act only on an actual change, writing the preference before
            // replaceItemView rebuilds the page item.
            if (AppPrefs.getInstance().isAlbumImageTimeline())
            {
                AppPrefs.getInstance().setAlbumImageTimeline(false);
                replaceItemView(false);
            }
        } else if (item.getResId() == R.string.timeline)
        {
            if (!AppPrefs.getInstance().isAlbumImageTimeline())
            {
                AppPrefs.getInstance().setAlbumImageTimeline(true);
                replaceItemView(true);
            }
        } else if (item.getResId() == R.string.sort_by)
        {
            mPopupMenu = new SubPopup(this, 2, this);
            mPopupMenu.show(v);
        } else if (item.getResId() == R.string.sort_by_image_name)
        {
            // Each sort item stores its type and posts SelectionBuilderL only when the type
            // changes; choosing the current type returns without either.
            if (AppPrefs.getInstance().getAlbumImageSortType() == 1)
            {
                return;
            }
            AppPrefs.getInstance().setAlbumImageSortType(1);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.sort_by_path)
        {
            if (AppPrefs.getInstance().getAlbumImageSortType() == 5)
            {
                return;
            }
            AppPrefs.getInstance().setAlbumImageSortType(5);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.size)
        {
            if (AppPrefs.getInstance().getAlbumImageSortType() == 2)
            {
                return;
            }
            AppPrefs.getInstance().setAlbumImageSortType(2);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.sort_by_last_modify)
        {
            if (AppPrefs.getInstance().getAlbumImageSortType() == 7)
            {
                return;
            }
            AppPrefs.getInstance().setAlbumImageSortType(7);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.sort_by_date)
        {
            if (AppPrefs.getInstance().getAlbumImageSortType() == 3)
            {
                return;
            }
            AppPrefs.getInstance().setAlbumImageSortType(3);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.sort_by_random)
        {
            // Unlike the other sort items, this has no same-type check, so choosing it again still
            // stores 6 and posts SelectionBuilderL every time.
            AppPrefs.getInstance().setAlbumImageSortType(6);
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.sort_reverse)
        {
            // Reverse order has no current-value check: each choice flips the stored flag and
            // posts a new SelectionBuilderL.
            AppPrefs.getInstance().toggleAlbumImageSortReverse();
            MainThreadBus.getInstance().post(SelectionBuilderL.create());
        } else if (item.getResId() == R.string.display_columns)
        {
            mPopupMenu = new SubPopup(this, 3, this);
            mPopupMenu.show(v);
        }
        // column items carry the column count itself as their id
        else if (item.getResId() == 2)
        {
            // AppConfig.maxRecentItems is compared as the current column count (the day date-view
            // branch sets it from getColumnsSize). For example, with 3 current, choosing 4 stores
            // 4 and posts ColumnsChangeEvent, while choosing 3 does nothing.
            if (AppConfig.maxRecentItems != 2)
            {
                AppPrefs.getInstance().setColumnsSize(2);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == 3)
        {
            if (AppConfig.maxRecentItems != 3)
            {
                AppPrefs.getInstance().setColumnsSize(3);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == 4)
        {
            if (AppConfig.maxRecentItems != 4)
            {
                AppPrefs.getInstance().setColumnsSize(4);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == 5)
        {
            if (AppConfig.maxRecentItems != 5)
            {
                AppPrefs.getInstance().setColumnsSize(5);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == R.string.date_view)
        {
            mPopupMenu = new SubPopup(this, 4, this);
            mPopupMenu.show(v);
        } else if (item.getResId() == R.string.date_view_day)
        {
            // Switching to day view stores AppConfig.viewMode as the date-view type, posts
            // DateViewChangeEvent, then restores the stored column count, clears the auto column
            // to 0 and posts ColumnsChangeEvent, so listeners see the date change before the
            // column change.
            if (AppConfig.sortMode != AppConfig.viewMode)
            {
                AppConfig.sortMode = AppConfig.viewMode;
                AppPrefs.getInstance().setDateViewType(AppConfig.sortMode);
                MainThreadBus.getInstance().post(new DateViewChangeEvent());
                AppConfig.maxRecentItems = AppPrefs.getInstance().getColumnsSize();
                AppPrefs.getInstance().setImageAutoColumn(0);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == R.string.date_view_month)
        {
            // Month view instead forces 5 columns and an auto column of 5, posting the same two
            // events in the same order; nothing happens if TYPE_PHOTO is already the mode.
            if (AppConfig.sortMode != AppConfig.TYPE_PHOTO)
            {
                AppConfig.sortMode = AppConfig.TYPE_PHOTO;
                AppPrefs.getInstance().setDateViewType(AppConfig.sortMode);
                MainThreadBus.getInstance().post(new DateViewChangeEvent());
                AppConfig.maxRecentItems = 5;
                AppPrefs.getInstance().setImageAutoColumn(5);
                MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            }
        } else if (item.getResId() == R.string.main_rename)
        {
            showRenameDialog(mGroupEntity);
        } else if (item.getResId() == R.string.play_slide_show)
        {
            // Slide show needs at least one image, otherwise a toast is shown and nothing opens.
            if (mCurrentPageItem.getAllImages().size() == 0)
            {
                ToastUtils.showShort(this, R.string.not_play_slide);
                return;
            }
            PhotoPreviewActivity.openSlideActivity(this, mCurrentPageItem.getAllImages(), mGroupEntity);
        } else if (item.getResId() == R.string.setting)
        {
            SettingActivity.openSetting(this);
        } else
        {
            omSelectMenuClick(item);
        }
    }

    /**
     * Handles actions offered by the top-more popup, which opens only when the selection is
     * non-empty.
     */
    private void omSelectMenuClick(MenuItem item)
    {
        List<ImageEntity> selectImages = mCurrentPageItem.getSelectImages();
        if (item.getResId() == R.string.copy_to)
        {
            MoveToAlbumActivity.openMoveActivity(this, selectImages, true);
        } else if (item.getResId() == R.string.move_to)
        {
            MoveToAlbumActivity.openMoveActivity(this, selectImages, false);
        } else if (item.getResId() == R.string.remove_collection || item.getResId() == R.string.collection)
        {
            boolean isAsync = ImageActions.setCollectionAsync(this, selectImages, !isAllFavorite);
            if (isAsync)
            {
                mCurrentPageItem.stopSelectedModel();
            }
        } else if (item.getResId() == R.string.delete)
        {
            ImageActions.showDeleteDialog(this, selectImages, new ImageActions.CompleteCallback()
            {
                @Override
                public void onComplete(boolean success)
                {
                    if (success)
                    {
                        mCurrentPageItem.stopSelectedModel();
                    }
                }
            });
        } else if (item.getResId() == R.string.collage)
        {
            ImageActions.openCollageDialog(this, selectImages);
        } else if (item.getResId() == R.string.set_up_photos)
        {
            // Reads the first selected image; getTopMorePopupItem offers this item only when
            // exactly one image is selected.
            ImageActions.openMiuiWallpaperDetail(this, selectImages.get(0));
        } else if (item.getResId() == R.string.main_exif)
        {
            DetailActivity.openDetailActivity(this, selectImages);
        }
    }

    /**
     * Built for the main popup each time it is shown, so the entries follow the current page item
     * type and album. add_photos appears only for non-built-in albums whose path is not
     * restricted, and rename only for non-built-in albums.
     */
    @Override
    public List<MenuItem> getMainPopupItem()
    {
        List<MenuItem> list = new ArrayList<>();
        if (!AlbumHelper.isBuiltInAlbum(mGroupEntity) && !MediaUris.isRestrictedPath(this, mGroupEntity.getAlbumPath(), false))
        {
            list.add(MenuItem.create(R.string.add_photos));
        }

        list.add(MenuItem.create(R.string.select));
        list.add(MenuItem.createWithArrow(R.string.view_as));

        if (mCurrentPageItem != null && mCurrentPageItem instanceof AlbumImageGridPageItem)
        {
            list.add(MenuItem.createWithArrow(R.string.sort_by));
        }

        list.add(MenuItem.createWithArrow(R.string.display_columns));

        if (mCurrentPageItem != null && mCurrentPageItem instanceof AlbumImageTimelinePageItem)
        {
            list.add(MenuItem.createWithArrow(R.string.date_view));
        }
        if (!AlbumHelper.isBuiltInAlbum(mGroupEntity))
        {
            list.add(MenuItem.create(R.string.main_rename));
        }
        list.add(MenuItem.create(R.string.play_slide_show));
        list.add(MenuItem.create(R.string.setting));
        return list;
    }

    /**
     * The third entry is delete for a group with id 2, otherwise remove_collection when
     * isAllFavorite is true and collection when it is false. collage is added when
     * allImagesVisible is false, and set_up_photos only for a single selection for which
     * hasVisibleImage is false.
     */
    @Override
    public List<MenuItem> getTopMorePopupItem()
    {
        List<ImageEntity> selectImages = mCurrentPageItem.getSelectImages();
        List<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.create(R.string.copy_to));
        list.add(MenuItem.create(R.string.move_to));
        list.add(MenuItem.create(mGroupEntity.getId() == 2 ? R.string.delete : isAllFavorite ? R.string.remove_collection : R.string.collection));
        if (!AlbumHelper.allImagesVisible(selectImages))
        {
            list.add(MenuItem.create(R.string.collage));
        }
        if (selectImages.size() == 1 && !AlbumHelper.hasVisibleImage(selectImages))
        {
            list.add(MenuItem.create(R.string.set_up_photos));
        }
        list.add(MenuItem.create(R.string.main_exif));
        return list;
    }

    @Override
    public List<MenuItem> getFirstSubPopupItem()
    {
        return PopupItems.getFolderViewItems();
    }

    @Override
    public List<MenuItem> getSecondSubPopupItem()
    {
        return PopupItems.getSortByItems();
    }

    @Override
    public List<MenuItem> getThirdSubPopupItem()
    {
        return PopupItems.getColumnItems();
    }

    @Override
    public List<MenuItem> getFourthSubPopupItem()
    {
        return PopupItems.getDateViewItems();
    }

    /**
     * Repeats the shortcut handling of interceptBeforeSetContentView for an already running
     * activity. An accepted shortcut updates the title and rebuilds the page item for the new
     * group; a non-shortcut intent only clears isShortcut and keeps the current group and page
     * item.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (ShortcutUtil.isShortcutIntent(intent))
        {
            String extraData = intent.getStringExtra("extra_data");
            mGroupEntity = ShortcutUtil.parseGroupEntity(extraData);
            if (TextUtils.isEmpty(mGroupEntity.getBucketName()))
            {
                ToastUtils.showShort(this, R.string.shortcut_data_error);
                finish();
            } else if (mGroupEntity.getId() == 3)
            {
                VideoAlbumActivity.openVideoAlbum(this);
                finish();
            } else if (mGroupEntity.getId() == 6)
            {
                AddressAlbumActivity.openAddress(this);
                finish();
            } else
            {
                mPhotoName.setText(mGroupEntity.getBucketName());
                isShortcut = true;
                boolean isTimeLine = AppPrefs.getInstance().isAlbumImageTimeline();
                replaceItemView(isTimeLine);
            }
        } else
        {
            isShortcut = false;
        }
    }

    /**
     * The null check covers calls made before bindView has found the count view.
     */
    public void setPicCount(int size)
    {
        if (mPicCount != null)
        {
            mPicCount.setText(getString(R.string.brackets_format, size));
        }
    }

    /**
     * Select-all shows as selected only when the selected count equals the total; for example, 12
     * of 12 selects it and 11 of 12 clears it. isAllFavorite is recomputed here, so the collection
     * actions use the state from the latest size change.
     */
    public void onSelectSizeChanged(int size)
    {
        mSelectCount.setText(getString(R.string.selected_count, size));
        refreshAllSelectState(size == mCurrentPageItem.getAllImages().size());
        isAllFavorite = mCurrentPageItem.getPictureSelector().allItemsValid();
    }

    private void refreshAllSelectState(boolean selectAll)
    {
        mSelectAll.setSelected(selectAll);
    }

    /**
     * Whether entering or leaving selection mode, the count text returns to 0 and select-all is
     * cleared.
     */
    public void onSelectStateChanged(boolean selectMode)
    {
        if (selectMode)
        {
            mTitleViewFlipper.setDisplayedChild(1);
        } else
        {
            mTitleViewFlipper.setDisplayedChild(0);
        }
        resetTitleState();
    }


    private void resetTitleState()
    {
        mSelectCount.setText(getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    /**
     * Ignored while the album was opened from a shortcut, so the activity stays open in that case.
     */
    public void exit()
    {
        if (!isShortcut) finish();
    }

    /**
     * The dialog prefills the current name, selects it on focus and opens the keyboard. A name
     * that is blank after trimming shows a toast and leaves the dialog open; any other name is
     * passed untrimmed to renameAlbumAsync, so " Trip " keeps its spaces. The entity and title
     * change only when that call returns true, and the dialog is dismissed either way.
     */
    public void showRenameDialog(final GroupEntity entity)
    {
        EditTextDialog dialog = new EditTextDialog(this, 1, new EditTextDialog.EditTextListener()
        {
            @Override
            public void onInit(EditText editText)
            {
                editText.setText(entity.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, AlbumImageActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String string)
            {
                if (TextUtils.isEmpty(string.trim()))
                {
                    ToastUtils.showShort(AlbumImageActivity.this, R.string.new_album_name);
                } else
                {
                    boolean result = ImageActions.renameAlbumAsync(entity, string);
                    if (result)
                    {
                        entity.setBucketName(string);
                        mPhotoName.setText(string);
                    }
                    dialog.dismiss();
                }
            }
        });

        // Exceptions from showing the dialog are printed instead of propagating.
        try
        {
            dialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
