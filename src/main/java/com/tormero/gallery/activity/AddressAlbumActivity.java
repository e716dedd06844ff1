/*
 * Shows the photo groups that ImageRepository returns from getAddressGroups in a grid, with a
 * selection mode and popup menus. The activity is itself the Runnable for loading: bindView and
 * every ImageRef or EmptyImageHolderT bus event submit it to BackgroundExecutor, and run fetches
 * the groups and posts them to onLoadEnded on the UI thread. The adapter's selection manager calls
 * onSelectStateChanged and onSelectSizeChanged, which swap the title bar and keep the select-all
 * and menu controls in step. Both popups take their entries from getMainPopupItem or
 * getTopMorePopupItem and report clicks back through onMenuItemClick.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.gallery.adapter.AddressAdapter;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.AutoRefreshLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Because this instance is the load task, each submission builds a fresh list, and each posted
 * result replaces the adapter data in the order it arrives.
 */
public class AddressAlbumActivity extends BaseGalleryActivity implements View.OnClickListener,
        GroupSelection.GroupSelectionListener, ListPopup.MenuItemClickListener, Runnable {
    private ViewFlipper mTitleViewFlipper;
    private TextView mAlbumCount;
    private TextView mSelectCount;
    private ImageView mSelectMenu;
    private ColorImageView mSelectAll;
    private ImageView mMainMorePop;
    private ImageView mBack;
    private GalleryRecyclerView mRecyclerView;
    private View mEmptyView;

    private AutoRefreshLayout mRefreshLayout;
    private AddressAdapter mAlbumAdapter;

    // Column count depends on orientation and screen size.
    private int getGridColumns() {
        // Worked values: landscape on a large screen gives 3 columns, and portrait on a normal
        // screen gives 1. The count is read only once, when bindView creates the layout manager.
        if (ScreenUtils.isLandscapeContext(this)) {
            return ScreenUtils.isLargeScreen(this) ? 3 : 2;
        } else {
            return ScreenUtils.isLargeScreen(this) ? 2 : 1;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_album;
    }

    @Override
    protected boolean needRegisterAppBus() {
        // The @Subscribe handlers below receive events only while this activity is registered on
        // the bus.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers an AlbumManager refresh. Any other result goes to super
        // alone.
        if (requestCode == 1) {
            AlbumManager.getInstance().refresh();
        }
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        mTitleViewFlipper = (ViewFlipper) findViewById(R.id.title_switcher);
        mBack = (ImageView) findViewById(R.id.back);
        TextView bucketName = (TextView) findViewById(R.id.photo_name);
        bucketName.setText(getString(R.string.address));
        mAlbumCount = (TextView) findViewById(R.id.pic_count);
        mMainMorePop = (ImageView) findViewById(R.id.image_main_iv_function_pup);

        mSelectAll = (ColorImageView) findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectCount = (TextView) findViewById(R.id.select_count);
        View selectDelete = findViewById(R.id.select_delete);
        // The delete action is hidden in this screen's selection bar. Only select-all and the menu
        // stay active.
        selectDelete.setVisibility(View.GONE);
        mSelectMenu = (ImageView) findViewById(R.id.select_menu);


        mRefreshLayout = (AutoRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView  = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout.bindWithRecyclerView(mRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        int spacing = DensityUtils.dp2px(this, 2f);
        // Spacing comes from two sources: a 2dp padding around the whole list, plus the
        // SpaceItemDecoration gap of 4 between items.
        mRecyclerView.setPadding(spacing, spacing, spacing, spacing);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, getGridColumns()));

        mEmptyView = findViewById(R.id.empty_view);
        // The empty message is set up from a GroupEntity that carries the address title, but it
        // appears only after onLoadEnded attaches the view.
        UiUtils.showEmptyMessage(mEmptyView,
                new GroupEntity(6, getString(R.string.address)));

        mAlbumAdapter = new AddressAdapter(this);
        // Stable ids let RecyclerView match items across setData calls, provided the adapter
        // returns an id for each item.
        mAlbumAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAlbumAdapter);
        // The listener is set before the first load starts, so the selection callbacks always
        // reach this activity.
        mAlbumAdapter.getSelectionManager().setListener(this);
        // Starts the first load. The grid stays empty until run posts its result.
        BackgroundExecutor.getExecutor().execute(this);
        initListener();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode and keeps the screen open.
        if (mAlbumAdapter.getSelectionManager().isSelectMode()) {
            mAlbumAdapter.exitSelectMode();
            return;
        }
        // When this is the only tracked activity, the package's launch activity is started before
        // finishing. Any exception from that start is printed and ignored, and the screen still
        // ends.
        if (ActivityTracker.getInstance().getActivityCount() <= 1) {
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onMenuItemClick(final MenuItem item, View view) {
        if (item.getResId() == R.string.select) {
            // With no groups loaded, a toast is shown and selection mode is not entered.
            if (mAlbumAdapter.getData().isEmpty()) {
                ToastUtils.showShort(this, R.string.not_play_slide);
                return;
            }
            mAlbumAdapter.enterSelectMode();
        } else if (item.getResId() == R.string.play_slide_show) {
            // The slideshow plays every image from the repository, not only the grouped ones. When
            // AppConfig.showHidden is set, the list is reversed in place.
            List<ImageEntity> images = ImageRepository.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtils.showShort(this, R.string.not_play_slide);
                return;
            }
            if (AppConfig.showHidden) {
                Collections.reverse(images);
            }
            PhotoPreviewActivity.openSlideActivity(this, images, null);
        } else if (item.getResId() == R.string.setting) {
            SettingActivity.openSetting(this);
        } else if (item.getResId() == R.string.main_exif) {
            // This item is offered only by the top popup, which opens from select_menu. That
            // button refuses an empty selection and is disabled above one, so get(0) is the single
            // selected group.
            List<GroupEntity> selected = mAlbumAdapter.getSelectionManager().getSelected();
            DetailAlbumActivity.openDetailAlbumActivity(this, selected.get(0),false);
        }
    }

    @Override
    public void onSelectSizeChanged(int selectCount) {
        mSelectCount.setText(getString(R.string.selected_count, selectCount));
        // Example: with 5 groups, selecting 5 marks select-all as checked, while selecting 4
        // clears it.
        boolean unabled = selectCount == mAlbumAdapter.getDataCount();
        mSelectAll.setSelected(unabled);
        // Example: a count of 2 dims the menu to 0.3 alpha and disables it, while 1 or 0 keeps it
        // fully enabled.
        if (selectCount > 1) {
            mSelectMenu.setAlpha(0.3f);
            mSelectMenu.setEnabled(false);
        } else {
            mSelectMenu.setAlpha(1f);
            mSelectMenu.setEnabled(true);
        }
    }

    @Override
    public void onSelectStateChanged(boolean selectMode) {
        mRefreshLayout.setSelectModel(selectMode);
        if (selectMode) {
            mTitleViewFlipper.setDisplayedChild(1);
        } else {
            mTitleViewFlipper.setDisplayedChild(0);
        }
        // Counters and controls are reset on both entering and leaving selection, so no stale
        // count carries over.
        mSelectCount.setText(getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
        mSelectMenu.setAlpha(1f);
        mSelectMenu.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_main_iv_function_pup) {
            new MainPopup(this, this).show(v);
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.select_all) {
            // The adapter gets the inverse of the button's current state: a checked select-all
            // clears the selection, and an unchecked one selects everything.
            mAlbumAdapter.setSelectMode(!v.isSelected());
        } else if (id == R.id.select_menu) {
            // An empty selection shows a toast instead of opening the popup, which protects the
            // get(0) in onMenuItemClick.
            if (mAlbumAdapter.getSelectionManager().getSelected().isEmpty()) {
                ToastUtils.showShort(this, R.string.selected_bucket);
                return;
            }

            new TopMorePopup(this, this).show(v);
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mMainMorePop.setOnClickListener(this);

        mSelectMenu.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        List<MenuItem> list_main_main_item = new ArrayList<>();
        list_main_main_item.add(MenuItem.create(R.string.select));
        list_main_main_item.add(MenuItem.create(R.string.play_slide_show));
        list_main_main_item.add(MenuItem.create(R.string.setting));
        return list_main_main_item;
    }

    @Override
    public List<MenuItem> getTopMorePopupItem() {
        List<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.create(R.string.main_exif));
        return list;
    }


    @Subscribe
    public void onDataChange(ImageRef object) {
        // Every event triggers a full reload in the background. Several events in a row each start
        // their own load.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(EmptyImageHolderT object) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    private void onLoadEnded(List<GroupEntity> groupList) {
        mAlbumAdapter.setData(groupList);
        // The empty view is attached only after the first load, so the empty message does not
        // flash while data is still loading.
        mRecyclerView.setEmptyView(mEmptyView);
        // The title count shows the number of groups, formatted through brackets_format.
        mAlbumCount.setText(getString(R.string.brackets_format, groupList.size()));
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public static void openAddress(final Activity from) {
        // The activity starts only inside the interstitial's callback, so nothing opens until
        // AdManager runs it.
        AdManager.showFeaturesInterstitial(from, true, new Runnable() {

            @Override
            public void run() {
                AndroidUtil.start(from, AddressAlbumActivity.class);

            }
        });
    }

    // Loads the address groups in the background, then hands them to the UI thread.
    @Override
    public void run() {
        // This runs on the executor thread. The views are touched only inside the runnable posted
        // with runOnUiThread.
        final List<GroupEntity> groups = ImageRepository.getInstance().getAddressGroups();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(groups);
            }

        });
    }
}
