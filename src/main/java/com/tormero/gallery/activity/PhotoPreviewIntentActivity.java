/*
 * Shows the image behind an external intent's Uri in a swipeable ViewPager2 pager, with toolbars,
 * info labels and popup menus for it. bindView sets up the window and views, then initData hands
 * the activity itself, as a Runnable, to a background executor. run() resolves the Uri. It either
 * builds a lone entry or loads the image's whole bucket from ImageRepository, finds the start
 * index, and posts onLoadEnded to the UI thread to fill the pager. mCurrentPosition is shared by
 * the page callback, parseCurrentImageEntity and bus events. The toolbars hide themselves five
 * seconds after the last touch.
 */
package com.tormero.gallery.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.squareup.otto.Subscribe;
import com.lb.library.AndroidUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.theme.Theme;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.gallery.adapter.PhotoPreviewAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.video.play.SystemUiHelper;
import com.tormero.gallery.popup.FirstSubUpwardPopup;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainUpwardPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.dragview.SlideUpLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements ListPopup.MenuItemClickListener,
        Runnable {
    /**
     * The adapter is built on this same list instance, so the clear/addAll in onLoadEnded and the
     * removal in onDataChange change what the adapter shows.
     */
    private final ArrayList<ImageEntity> mImageList = new ArrayList<>();
    private ViewGroup mActionBarLayout;
    private ViewGroup mInfoLayout;
    private ViewGroup mBottomBarLayout;
    private TextView mTime;
    private TextView mAddr;
    private ViewPager2 mViewPager;
    /**
     * Written by run() on the background thread before onLoadEnded is posted, then by page
     * selection and parseCurrentImageEntity; a deletion at index 0 leaves it at -1.
     */
    private int mCurrentPosition = 0;
    private PhotoPreviewAdapter mAdapter;

    /**
     * 五秒之后隐藏顶部工具栏
     */
    private final Runnable hideViewRunnable = new Runnable() {

        @Override
        public void run() {
            // changeViewShowHide toggles, so calling it while the bars are already hidden would
            // show them again.
            if (mActionBarLayout.getVisibility() == View.VISIBLE) {
                changeViewShowHide();
            }
        }
    };
    /**
     * Set by initData before run() is queued; run() reads it on the background thread.
     */
    private Uri data;

    private void changePageShowInfo() {
        // Guards against an empty list and the -1 position left after deleting the first item.
        if (mImageList.size() == 0 || mCurrentPosition <= -1) {
            return;
        }
        final ImageEntity imageEntity = parseCurrentImageEntity();
        if (imageEntity.getDateTaken() != 0) {
            mTime.setText(DateGroupUtils.formatFullDate(imageEntity.getDateTaken()));
        } else {
            // A zero date counts as missing; the label is cleared so the previous page's date does
            // not linger.
            mTime.setText("");
        }
        // Prefers the address, then the location name unless it is the "unknow_address"
        // placeholder, and otherwise clears the label.
        if (!TextUtils.isEmpty(imageEntity.getAddress())) {
            mAddr.setText(imageEntity.getAddress());
        } else if (!TextUtils.isEmpty(imageEntity.getLocationName())
                && !"unknow_address".equals(imageEntity.getLocationName())) {
            mAddr.setText(imageEntity.getLocationName());
        } else {
            mAddr.setText("");
        }
        mBottomBarLayout.findViewById(R.id.preview_cut).setVisibility((imageEntity.isPicture()
                || imageEntity.isAnimated())
                ? View.GONE : View.VISIBLE);
    }

    private boolean checkImageCanOperation() {
        // Only the first entry's bucket id is checked, since every entry comes from one bucket or
        // is the single entry built in run().
        return !(mImageList == null
                || mImageList.size() == 0
                || mImageList.get(0).getBucketId() == 0);
    }

    private int findCurrentIndex(ImageEntity mImageEntity, List<ImageEntity> imageList) {
        for (int i = 0; i < imageList.size(); i++) {
            ImageEntity imageEntity = imageList.get(i);
            if (imageEntity.getIdentifier().equals(mImageEntity.getIdentifier())) {
                return i;
            }
        }
        // Falls back to 0 when no identifier matches, so the pager opens on the first image.
        return 0;
    }

    private void initData() {
        data = getIntent().getData();
        if (data == null) {
            ToastUtils.showShort(this, R.string.open_failed);
            AndroidUtil.end(this);
            return;
        }
        // The activity itself is the Runnable, so run() below does the loading.
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * 底部按钮
     */
    private void onBottomClick(View v) {
        if (!checkImageCanOperation()) {
            ToastUtils.showShort(this, R.string.can_not_operation);
            return;
        }
        ImageEntity imageEntity = parseCurrentImageEntity();
        int id = v.getId();
        if (id == R.id.imagePager_more) {
            new MainUpwardPopup(this, this).show(v);
        } else if (id == R.id.imagePager_edit) {
            ImageActions.editImage(this, imageEntity);
        } else if (id == R.id.imagePager_share) {
            ImageActions.shareImage(this, imageEntity);
        } else if (id == R.id.imagePager_delete) {
            // The delete dialog takes a list, so the current entry is wrapped in a one-element
            // list.
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(imageEntity);
            ImageActions.showDeleteDialog(this, list, null);
        }
    }

    /**
     * Must run on the UI thread; run() posts it with runOnUiThread.
     */
    private void onLoadEnded(List<ImageEntity> imageEntityList) {
        // 列表刷新
        mImageList.clear();
        mImageList.addAll(imageEntityList);
        mAdapter = new PhotoPreviewAdapter(this, mImageList);
        mViewPager.setAdapter(mAdapter);
        // false jumps straight to the index found by run() without a scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                changePageShowInfo();
            }
        });
        changeViewShowHide();
        // Fills the labels for the first shown page directly, rather than relying on the callback
        // registered above.
        changePageShowInfo();

        // Without a usable bucket the more and detail buttons are removed for good.
        if (!checkImageCanOperation()) {
            findViewById(R.id.imagePager_more).setVisibility(View.GONE);
            findViewById(R.id.detail_btn).setVisibility(View.GONE);
        }
    }

    private ImageEntity parseCurrentImageEntity() {
        // Writes the pager's position back into mCurrentPosition as a side effect. Example: with 3
        // images and a pager item of 5, it is clamped to 2. Callers need a non-empty list.
        mCurrentPosition = mViewPager.getCurrentItem();
        // 将位置限制在列表范围内
        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        } else if (mCurrentPosition >= mImageList.size()) {
            mCurrentPosition = mImageList.size() - 1;
        }

        final ImageEntity imageEntity = mImageList
                .get(mCurrentPosition >= 0 && mCurrentPosition < mImageList.size() ? mCurrentPosition
                        : 0);

        return imageEntity;
    }

    private void startHideViewRunnable() {
        // Removing first keeps one pending hide at most, so each call restarts the 5000 ms
        // countdown.
        mActionBarLayout.removeCallbacks(hideViewRunnable);
        mActionBarLayout.postDelayed(hideViewRunnable, 5000);
    }

    @Override
    protected void bindView(View parent, Bundle state) {
        // Window setup (cutout mode, transparent status bar, hidden navigation, bar colour) comes
        // before any views are wired.
        super.bindView(parent, state);
        CutoutUtil.enableCutoutMode(this);
        StatusBarUtil.setTransparentStatusBar(this, true);
        SystemUiHelper.setHideNavigationFlags(this, true);
        changeNavigationBarColor(getResources().getColor(R.color.preview_bottom_color), true);
        AdManager.checkExternalIntent(getIntent());

        // The back and detail buttons both route through onStartClick, so rapid repeat taps are
        // filtered.
        findViewById(R.id.imagePager_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });
        findViewById(R.id.app_wall_layout).setVisibility(View.GONE);
        findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });

        mViewPager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = (SlideUpLayout) findViewById(R.id.preview_slide_up_layout);
        slideUpLayout.setSlideUpListener(new SlideUpLayout.SlideUpListener() {

            @Override
            public void onSlideUp() {
                ImageEntity imageEntity = parseCurrentImageEntity();
                // Opens details only when the entry has a path.
                if (!TextUtils.isEmpty(imageEntity.getPath())) {
                    DetailPreviewActivity.openDetailActivity(PhotoPreviewIntentActivity.this,
                            imageEntity);
                }
            }

            @Override
            public void onDragClose() {
                PhotoPreviewIntentActivity.this.finish();
            }
        });
        mActionBarLayout = (ViewGroup) findViewById(R.id.preview_top_layout);
        mBottomBarLayout = (ViewGroup) findViewById(R.id.bottombar_layout);
        findViewById(R.id.imagePager_collection).setVisibility(View.GONE);
        mInfoLayout = (ViewGroup) findViewById(R.id.preview_info);
        mTime = (TextView) findViewById(R.id.preview_time);
        // The time and address labels are made visible only when their preferences are on;
        // otherwise they keep the layout's visibility.
        if (AppPrefs.getInstance().isShowPicTime()) {
            mTime.setVisibility(View.VISIBLE);
        }
        mAddr = (TextView) findViewById(R.id.preview_addr);
        if (AppPrefs.getInstance().isShowPicAddr()) {
            mAddr.setVisibility(View.VISIBLE);
        }
        // Called last so the views used by onLoadEnded are already bound.
        initData();
    }

    public void changeViewShowHide() {
        // When no operation is possible the bars are always hidden, whatever their current state.
        if (mActionBarLayout.getVisibility() == View.VISIBLE || !checkImageCanOperation()) {
            mActionBarLayout.setVisibility(View.GONE);
            mBottomBarLayout.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);
            setFullScreen();
        } else {
            mActionBarLayout.setVisibility(View.VISIBLE);
            mBottomBarLayout.setVisibility(View.VISIBLE);
            mInfoLayout.setVisibility(View.GONE);
            startHideViewRunnable();
            exitFullScreen();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the auto-hide countdown. An exception from normal dispatch is printed
        // and the event is reported unhandled.
        startHideViewRunnable();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<MenuItem> getFirstSubPopupItem() {
        return PopupItems.getRotateItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        // Rotate (with a submenu arrow), set up photos and print appear only for pictures; open
        // with is always offered.
        List<MenuItem> list = new ArrayList<>();
        ImageEntity imageEntity = parseCurrentImageEntity();
        if (imageEntity.isPicture()) {
            list.add(MenuItem.createWithArrow(R.string.main_rotate));
            list.add(MenuItem.create(R.string.set_up_photos));
            list.add(MenuItem.create(R.string.print));

        }
        list.add(MenuItem.create(R.string.open_with));
        return list;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    public boolean needChangeNavigationBarColor() {
        return false;
    }

    @Override
    protected boolean needRegisterAppBus() {
        // Registering on the app bus is what delivers the ImageRef events to onDataChange.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe
    public void onDataChange(ImageRef imageRef) {
        // Index 3 only refreshes the pager; index 8 removes the entry at the current position.
        if (imageRef.index == 3) {
            mAdapter.notifyDataSetChanged();
        }
        if (imageRef.index == 8) {
            // Example: deleting position 2 of 5 leaves 4 items and moves the pager to 1. Deleting
            // position 0 leaves -1, so the pager is not moved and changePageShowInfo returns
            // early.
            mImageList.remove(mCurrentPosition);
            mCurrentPosition--;
            if (mImageList.size() == 0) {
                // Removing the last entry closes the screen.
                AndroidUtil.end(this);
                return;
            }
            if (mCurrentPosition >= 0) {
                mViewPager.setCurrentItem(mCurrentPosition, false);
            }
            mAdapter.notifyDataSetChanged();
            changePageShowInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending hide so it cannot touch the views after destroy.
        mActionBarLayout.removeCallbacks(hideViewRunnable);
        super.onDestroy();
    }

    // 菜单点击事件

    @Override
    public void onMenuItemClick(MenuItem item, View parent) {
        if (item.getResId() == R.string.main_rotate) {
            // The rotate item opens the submenu built from getFirstSubPopupItem. The items below
            // pass 270 for left, 90 for right and 180 for turn.
            new FirstSubUpwardPopup(this, this).show(parent);
        } else if (item.getResId() == R.string.rotate_left) {
            ImageActions.rotateImage(parseCurrentImageEntity(), 270);
        } else if (item.getResId() == R.string.rotate_right) {
            ImageActions.rotateImage(parseCurrentImageEntity(), 90);
        } else if (item.getResId() == R.string.rotate_180) {
            ImageActions.rotateImage(parseCurrentImageEntity(), 180);
        } else if (item.getResId() == R.string.set_up_photos) {
            // Set up photos opens the wallpaper detail, and print calls setWallpaperAsync, both on
            // the current entry.
            ImageActions.openMiuiWallpaperDetail(this, parseCurrentImageEntity());
        } else if (item.getResId() == R.string.print) {
            ImageActions.setWallpaperAsync(this, parseCurrentImageEntity());
        } else if (item.getResId() == R.string.open_with) {
            ImageActions.openImage(this, parseCurrentImageEntity());
        }
    }

    public void onStartClick(View v) {
        // Taps that UiUtils reports as rapid are dropped.
        if (UiUtils.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.imagePager_back) {
            PhotoPreviewIntentActivity.this.onBackPressed();
        } else if (id == R.id.detail_btn) {
            DetailPreviewActivity.openDetailActivity(this, parseCurrentImageEntity());
        } else {
            // Any other id goes to onBottomClick, which first checks that operations are allowed.
            onBottomClick(v);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        changeStateBar();
    }

    @Override
    public void run() {
        // Runs on the background thread.
        final List<ImageEntity> imageEntityList = new ArrayList<>();
        ImageEntity entity = AlbumHelper.findImageByUri(this, data);
        if (entity == null) {
            // A Uri that AlbumHelper cannot resolve becomes a single entry whose path is the Uri
            // string, with media type 1. No bucket id is set on it, and mCurrentPosition stays 0.
            entity = new ImageEntity();
            entity.setPath(data.toString());
            entity.setMediaType(1);
            imageEntityList.add(entity);
        } else {
            // The image is inserted if it is missing, so the bucket query below contains it and
            // findCurrentIndex can match it.
            if (ImageRepository.getInstance().findByIdentifier(entity.getIdentifier()) == null) {
                ImageRepository.getInstance().insert(entity);
            }
            GroupEntity groupEntity = new GroupEntity();
            // Only the bucket id is filled in, so the query returns the images of the opened
            // image's album.
            groupEntity.setBucketId(entity.getBucketId());
            imageEntityList.addAll(ImageRepository.getInstance()
                    .queryImages(groupEntity, AppConfig.lastVersion));
            mCurrentPosition = findCurrentIndex(entity, imageEntityList);
        }

        // The list is handed back to the UI thread because the adapter and views may only be
        // changed there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onLoadEnded(imageEntityList);
            }
        });
    }
}
