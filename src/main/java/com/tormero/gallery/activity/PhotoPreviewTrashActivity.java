/*
 * Shows a full-screen, swipeable pager of images in one of two modes chosen by the static openers:
 * a plain preview with a restore and permanent-delete menu, or a selection mode driven by a
 * SelectionManager. The openers put the list and the selector in ObjectCache and pass the starting
 * image as an intent extra. initData reads them back, builds the pager and keeps mCurrentPosition
 * in step with the page being shown. In preview mode the action bar and the info panel swap
 * visibility, and the bar hides itself after five seconds without touches. Bus events whose index
 * is 8 or 10 drop the current image, and the screen ends once the list is empty.
 */
package com.tormero.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.squareup.otto.Subscribe;
import com.lb.library.AndroidUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.ObjectCache;
import com.lb.library.StatusBarUtil;
import com.tormero.base.theme.Theme;
import com.tormero.beautycam.R;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.adapter.PhotoPreviewAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.video.play.SystemUiHelper;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements ListPopup.MenuItemClickListener {

    /**
     * ObjectCache key for the image list. PICTURE_SELECTOR keys the cached selector, and
     * POSITION_IMAGE is the intent extra holding the starting image.
     */
    private static final String DATA = "preview_data";

    private static final String PICTURE_SELECTOR = "picture_selector";

    private static final String POSITION_IMAGE = "preview_position";

    private ArrayList<ImageEntity> mImageList = new ArrayList<>();

    /**
     * Index of the shown page. It can be -1 when the starting image is not found or after page 0
     * is removed, and changePageShowInfo does nothing in that case.
     */
    private int mCurrentPosition;

    private ViewPager2 mViewPager;

    private ViewGroup mInfoLayout;

    private ViewGroup mActionBarLayout;

    private PhotoPreviewAdapter mAdapter;

    private TextView mTime;

    private TextView mAddr;

    private ImageView mSelectView;

    /**
     * Non-null only in selection mode. Its presence decides which controls are shown, and it makes
     * showView and hideView do nothing.
     */
    private SelectionManager mPictureSelector;

    @Override
    protected void bindView(View root, Bundle savedInstanceState) {
        super.bindView(root, savedInstanceState);

        // Lays the window out edge to edge with the navigation hidden, then colours the navigation
        // bar to match the preview's bottom area.
        CutoutUtil.enableCutoutMode(this);
        StatusBarUtil.setTransparentStatusBar(this, true);
        SystemUiHelper.setHideNavigationFlags(this, true);
        changeNavigationBarColor(getResources().getColor(R.color.preview_bottom_color), true);

        mViewPager = findViewById(R.id.preview_view_pager);
        mActionBarLayout = findViewById(R.id.actionbar_layout);
        // The bottom bar, the collection button and the app wall are not used on this screen and
        // are hidden.
        findViewById(R.id.bottombar_layout).setVisibility(View.GONE);
        findViewById(R.id.imagePager_collection).setVisibility(View.GONE);

        mInfoLayout = findViewById(R.id.preview_info);
        mSelectView = findViewById(R.id.select_image);

        mTime = findViewById(R.id.preview_time);
        // The time and address lines are made visible only when enabled in AppPrefs; otherwise
        // they keep the visibility set in the layout.
        if (AppPrefs.getInstance().isShowPicTime()) {
            mTime.setVisibility(View.VISIBLE);
        }
        mAddr = findViewById(R.id.preview_addr);
        if (AppPrefs.getInstance().isShowPicAddr()) {
            mAddr.setVisibility(View.VISIBLE);
        }

        // Back, more and the detail button all go through onStartClick, which ignores rapid repeat
        // clicks and dispatches on the view id.
        findViewById(R.id.imagePager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });
        findViewById(R.id.imagePager_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });

        findViewById(R.id.app_wall_layout).setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.detail_btn);
        imageView.setImageResource(R.drawable.vector_preview_menu);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });

        // Runs last because initData needs the pager, the action bar and the text views found
        // above.
        initData();
    }

    /**
     * 根据 ViewPager 当前页取出图片
     */
    private ImageEntity parseCurrentImageEntity() {

        // Reads the pager's current page rather than mCurrentPosition, and falls back to the first
        // image when that page is past the end of the list.
        int position = 0;
        if (mViewPager != null && mViewPager.getCurrentItem() >= 0) {
            position = mViewPager.getCurrentItem();
        }
        if (position < mImageList.size()) {
            return mImageList.get(position);
        } else {
            return mImageList.get(0);
        }
    }

    private void initData() {
        mImageList = (ArrayList<ImageEntity>) ObjectCache.get(DATA, false);
        // Ends the screen when nothing was cached under DATA, since there is nothing to show.
        if (mImageList == null) {
            AndroidUtil.end(this);
            return;
        }

        mPictureSelector = (SelectionManager) ObjectCache.get(PICTURE_SELECTOR, false);

        Intent intent = getIntent();
        ImageEntity itemEntity = intent.getParcelableExtra(POSITION_IMAGE);

        // With no starting image and AppConfig.showHidden set, the pager opens on the last image.
        // Otherwise indexOf locates the passed image and returns -1 if it is absent. With neither,
        // the position stays 0.
        if (AppConfig.showHidden && itemEntity == null) {
            mCurrentPosition = mImageList.size() - 1;
        } else if (itemEntity != null) {
            mCurrentPosition = mImageList.indexOf(itemEntity);
        }


        mAdapter = new PhotoPreviewAdapter(this, mImageList);
        mViewPager.setAdapter(mAdapter);


        // Passing false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);

        // Keeps mCurrentPosition and the time, address and selection display in step with swipes.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                changePageShowInfo();
            }
        });

        // Selection mode keeps the action bar up for good and swaps the menu button for the select
        // toggle. Preview mode starts with the bar shown and the hide timer running.
        if (mPictureSelector != null) {
            mActionBarLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.detail_btn).setVisibility(View.GONE);
            mSelectView.setVisibility(View.VISIBLE);
        } else {
            showView();
        }
        changePageShowInfo();

    }

    private void changePageShowInfo() {
        // There is nothing to display for an empty list or a position of -1.
        if (mImageList.size() == 0 || mCurrentPosition <= -1) {
            return;
        }
        ImageEntity itemEntity = parseCurrentImageEntity();

        // A date of 0 is treated as unknown and clears the time text.
        if (itemEntity.getDate() != 0) {
            mTime.setText(DateGroupUtils.formatFullDate(itemEntity.getDate()));
        } else {
            mTime.setText("");
        }
        // The address prefers getLocation, then getLocationName. An empty name or the
        // unknow_address placeholder counts as no address.
        if (!TextUtils.isEmpty(itemEntity.getLocation())) {
            mAddr.setText(itemEntity.getLocation());
        } else {
            if (TextUtils.isEmpty(itemEntity.getLocationName()) || "unknow_address".equals(itemEntity.getLocationName())) {
                mAddr.setText("");
            } else {
                mAddr.setText(itemEntity.getLocationName());
            }
        }
        // Shows whether the image on screen is already in the selection.
        if (mPictureSelector != null) {
            mSelectView.setSelected(mPictureSelector.isSelected(itemEntity));
        }
    }

    /**
     * Works in preview mode only. It shows the action bar, hides the info panel, restarts the
     * five-second hide timer and leaves full screen. hideView reverses all of these except the
     * timer.
     */
    private void showView() {
        if (mPictureSelector == null) {

            mActionBarLayout.setVisibility(View.VISIBLE);
            mInfoLayout.setVisibility(View.GONE);
            startHideViewRunnable();

            exitFullScreen();
        }
    }

    private void hideView() {
        if (mPictureSelector == null) {

            mActionBarLayout.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);
            setFullScreen();
        }
    }

    /**
     * Copies the list into ObjectCache and clears any cached selector, so initData starts in
     * preview mode. The starting image travels in the intent and is matched back by indexOf.
     */
    public static void openPreviewActivity(BaseGalleryActivity activity, List<ImageEntity> data,
                                           int position) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        ObjectCache.put(DATA, new ArrayList<>(data));
        ObjectCache.put(PICTURE_SELECTOR, null);
        intent.putExtra(POSITION_IMAGE, data.get(position));
        activity.startActivity(intent);
    }

    /**
     * Caches the caller's list as given, together with the selector, which puts initData into
     * selection mode.
     */
    public static void openSelectActivity(Context context, List<ImageEntity> data,
                                          SelectionManager pictureSelector, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        ObjectCache.put(DATA, data);

        ObjectCache.put(PICTURE_SELECTOR, pictureSelector);

        intent.putExtra(POSITION_IMAGE, data.get(position));
        context.startActivity(intent);
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        List<MenuItem> menuGroup = new ArrayList<>();

        menuGroup.add(MenuItem.create(R.string.main_restore));

        menuGroup.add(MenuItem.create(R.string.permanently_delete));

        return menuGroup;
    }

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        // Both actions work on a one-element list holding the image on the current page. Restore
        // calls ImageActions.deleteWithSpaceCheck, and permanent delete calls
        // ImageActions.confirmDelete.
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(parseCurrentImageEntity());
        if (item.getResId() == R.string.main_restore) {
            ImageActions.deleteWithSpaceCheck(this, list, null);
        } else if (item.getResId() == R.string.permanently_delete) {
            ImageActions.confirmDelete(this, list, null);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the hide timer, so the bars stay up while the user is interacting.
        // Any exception thrown while dispatching is caught, and the event is reported as
        // unhandled.
        startHideViewRunnable();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void changeViewShowHide() {
        // Hiding happens only while the window has focus; showing happens regardless of focus.
        if (mActionBarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideView();
            }
        } else {
            showView();
        }
    }


    public void onStartClick(View v) {
        if (UiUtils.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.imagePager_back) {
            onBackPressed();
        } else if (v.getId() == R.id.detail_btn) {
            // The menu opens only in preview mode and only while the action bar is visible.
            if (mPictureSelector == null) {
                if (mActionBarLayout.getVisibility() == View.VISIBLE) {
                    new MainPopup(this, this).show(v);
                }
            }
        } else if (v.getId() == R.id.select_image) {
            if (mPictureSelector != null) {
                // Passes the toggled state to the selector before flipping the view, so the
                // selector and the view agree on the new value.
                mPictureSelector.updateSelectionAndNotify(parseCurrentImageEntity(), !mSelectView.isSelected());
            }
            mSelectView.setSelected(!mSelectView.isSelected());
        }
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        // Returns false, and needChangeNavigationBarColor below does too. bindView sets the status
        // and navigation bars itself.
        return false;
    }

    @Override
    public boolean needChangeNavigationBarColor() {
        return false;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Only refreshes the status bar; the base implementation is not called.
        changeStateBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    /**
     * Posted on mActionBarLayout. It hides the bars only if they are still showing when it fires.
     */
    private final Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActionBarLayout.getVisibility() == View.VISIBLE) {
                hideView();
            }
        }
    };

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Subscribe
    public void onDataChange(ImageRef event) {
        // Only events with index 8 or 10 change the list. The current page's image is removed and
        // the position moves back one, so removing page 3 shows page 2. Removing page 0 gives -1,
        // which leaves the pager where it is and makes changePageShowInfo do nothing.
        if (event.index == 8 || event.index == 10) {
            mImageList.remove(mViewPager.getCurrentItem());
            mCurrentPosition--;
            // Ends the screen once the last image is gone.
            if (mImageList.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (mCurrentPosition >= 0) {
                mViewPager.setCurrentItem(mCurrentPosition, false);
            }
            // Rebuilds the pages after the removal, then refreshes the time, address and selection
            // for the new page.
            mAdapter.notifyDataSetChanged();
            changePageShowInfo();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hide timer runs only while the window has focus and is cancelled when focus is lost.
        if (hasFocus) {
            startHideViewRunnable();
        } else {
            mActionBarLayout.removeCallbacks(hideViewRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending hide so it cannot run after the activity is destroyed.
        mActionBarLayout.removeCallbacks(hideViewRunnable);
        super.onDestroy();
    }

    private void startHideViewRunnable() {
        // Removing first keeps at most one hide pending, so the 5000 ms always count from the
        // latest call.
        mActionBarLayout.removeCallbacks(hideViewRunnable);
        mActionBarLayout.postDelayed(hideViewRunnable, 5000);
    }

}
