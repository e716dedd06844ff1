/*
 * Full-screen pager for a list of images and videos that the static open methods hand over through
 * ObjectCache, with a top bar, bottom bar and info strip that switch between a shown state and
 * full screen. bindView finds the views and then calls initData. initData reads the cached list
 * and selector, resolves the starting page, installs the adapter, and then either starts a
 * slideshow or shows the bars. Each page change updates mCurrentPosition, refreshes the date,
 * address, favorite and button widgets, and may hand off to the video player. Otto subscriptions
 * remove, insert or reload entries in mImageList in place and then notify the adapter. An idle
 * timer on mHandler can start a slideshow once touches stop.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ObjectCache;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.theme.Theme;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.file.path.AlbumPathUtils;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.adapter.PhotoPreviewAdapter;
import com.tormero.gallery.popup.FirstSubUpwardPopup;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainUpwardPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.EditTextDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.image2.EmptyImageHolder;
import com.tormero.gallery.module.image2.ImageListHolderN;
import com.tormero.gallery.module.image2.ImageListHolderO;
import com.tormero.gallery.module.image2.IndexHolder;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.ImageListHolderR;
import com.tormero.gallery.module.sharedElements.SharedElementCache;
import com.tormero.gallery.module.slide.viewpager.SlideController;
import com.tormero.gallery.module.slide.viewpager.SlideTouchLayout;
import com.tormero.gallery.module.springanimation.SpringAnimator;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.SystemUiHelper;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.ImageMenu;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.dragview.SlideUpLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also serves as the listener for the upward popups: it supplies the main and rotate menu items
 * and handles their clicks in onMenuItemClick.
 */
public class PhotoPreviewActivity extends BaseGalleryActivity implements ListPopup.PopupListener {

    private static final String SHOW_GALLERY_ICON = "show_gallery_icon";
    /**
     * DATA and PICTURE_SELECTOR are ObjectCache keys, not intent extras, so the image list and
     * selector travel through the cache rather than the Intent. The other keys name real extras.
     */
    private static final String DATA = "preview_data";
    private static final String PICTURE_SELECTOR = "picture_selector";
    private static final String IS_SLIDE = "is_slide";
    private static final String POSITION_IMAGE = "preview_position";
    private static final String NEED_UPDATE_DATA = "updata_data";
    /**
     * Request code used when MainActivity is opened from the gallery icon. onActivityResult uses
     * it to re-apply the time and address visibility preferences.
     */
    private static final int OPEN_GALLERY = 16;
    /**
     * Main-looper handler whose only use is posting and cancelling slideRunnable.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means the page is not resolved yet. bindView sets it from saved state or to -1, and
     * initData resolves it only while it is still -1. parseCurrentImageEntity later re-syncs it
     * from the pager.
     */
    private int mCurrentPosition;
    private ViewPager2 mViewPager;
    private PhotoPreviewAdapter mAdapter;
    private TextView mTime;
    private TextView mAddr;
    private ViewGroup mActionBarLayout;
    private ViewGroup mBottomBarLayout;
    private ViewGroup mInfoLayout;
    private ColorImageView mSelectView;
    private SelectionManager mPictureSelector;
    private LinearLayout mUnFavoriteView;
    private SlideController mSlideHelper;
    private GroupEntity mGroupEntity;
    /**
     * Read from the auto-play-video preference in initData; playVideo only opens the player when
     * it is set.
     */
    private boolean isAutoPlay;
    private boolean isPlaySlide;
    /**
     * Becomes true once the idle runnable has started a slideshow or stopSlide has run. No shown
     * code resets it, so the idle timer can start at most one slideshow per activity.
     */
    private boolean hasAutoSlide;
    /**
     * Set by openPreviewActivity for no group or group ids 4 and 3. It lets onDataInsert merge new
     * images into the list whether or not a group is set.
     */
    private boolean needInsertNewImage;
    /**
     * Edited in place by the event handlers, which then call notifyDataSetChanged on the adapter
     * built from it in initData.
     */
    private ArrayList<ImageEntity> mImageList = new ArrayList<>();
    private int screenOffTimeout = 15; // replaced by the system value if found

    /**
     * Refreshes the per-page widgets for the entry under the pager. It returns before touching any
     * view when the list is empty or the page is still -1, so calling it during setup is harmless.
     */
    private void changePageShowInfo() {
        if (mImageList.size() == 0 || mCurrentPosition <= -1) {
            return;
        }
        // parseCurrentImageEntity also clamps mCurrentPosition to the pager's item, so the widgets
        // below and later calls agree on the page.
        ImageEntity entity = parseCurrentImageEntity();
        // A dateTaken of 0 is treated as no date and clears the label instead of formatting a time
        // of 0.
        if (entity.getDateTaken() != 0) {
            mTime.setText(DateGroupUtils.formatFullDate(entity.getDateTaken()));
        } else {
            mTime.setText("");
        }
        if (!TextUtils.isEmpty(entity.getAddress())) {
            mAddr.setText(entity.getAddress());
        } else {
            // The address takes priority. The location name is used only when it is non-empty and
            // not the "unknow_address" placeholder; otherwise the label is blanked.
            if (!TextUtils.isEmpty(entity.getLocationName()) && !"unknow_address".equals(entity.getLocationName())) {
                mAddr.setText(entity.getLocationName());
            } else {
                mAddr.setText("");
            }
        }
        if (mPictureSelector != null) {
            mSelectView.setSelected(mPictureSelector.isSelected(entity));
        }
        // The selected state is inverted: the view is selected when the entry is not a favorite.
        // onStartClick relies on this when it flips the view.
        mUnFavoriteView.setSelected(!entity.isFavorite());
        // The cut button shows only for entries that are neither pictures nor animated images, and
        // the edit button only for pictures that are not SVG files.
        mBottomBarLayout.findViewById(R.id.preview_cut).setVisibility((entity.isPicture() || entity.isAnimatedImage()) ? View.GONE : View.VISIBLE);
        mBottomBarLayout.findViewById(R.id.imagePager_edit).setVisibility((!entity.isPicture() || com.tormero.gallery.util.FileUtils.isSvgEntity(entity)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Counterpart of showView. The info strip is shown only while the bars are hidden, and
     * changeViewShowHide switches between the two.
     */
    private void hideView() {
        mActionBarLayout.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
        mInfoLayout.setVisibility(View.VISIBLE);
        setFullScreen();
    }

    /**
     * Must run after every view field is bound, because it configures the pager and bars. If the
     * cache holds no list, the activity ends before any adapter exists.
     */
    private void initData() {
        mImageList = (ArrayList<ImageEntity>) ObjectCache.get(DATA, false);
        if (mImageList == null) {
            AndroidUtil.end(this);
            return;
        }
        isAutoPlay = AppPrefs.getInstance().isAutoPlayVideo();
        mPictureSelector = (SelectionManager) ObjectCache.get(PICTURE_SELECTOR, false);
        mGroupEntity = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        isPlaySlide = getIntent().getBooleanExtra(IS_SLIDE, false);
        needInsertNewImage = getIntent().getBooleanExtra(NEED_UPDATE_DATA, false);
        ImageEntity entity = getIntent().getParcelableExtra(POSITION_IMAGE);
        // A position restored from saved state is kept. Without an entry extra and with showHidden
        // set, the last item is used. If the entry is not in the list, indexOf returns -1 and the
        // page stays unresolved.
        if (mCurrentPosition == -1) {
            if (AppConfig.showHidden && entity == null) {
                mCurrentPosition = mImageList.size() - 1;
            } else {
                if (entity != null) {
                    mCurrentPosition = mImageList.indexOf(entity);
                }
            }
        }

        // Runs before any slideshow starts so that screenOffTimeout is already read when
        // startSlideRunnable caps its delay.
        setScreenKeepState();

        mAdapter = new PhotoPreviewAdapter(this, mImageList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The old page is captured before mCurrentPosition is overwritten, and its reset
                // is posted so it runs after the switch rather than during the callback.
                int lastPosition = mCurrentPosition;
                mViewPager.post(() -> resetItem(lastPosition));
                mCurrentPosition = position;
                changePageShowInfo();
                playVideo();
            }

            private void resetItem(int position) {
                mAdapter.resetItem(position);
            }
        });
        // Slideshow launches skip the bars entirely. Selection mode hides the more and favorite
        // buttons, shows the check mark, and leaves full screen. Plain preview may start the
        // current video instead.
        if (isPlaySlide) {
            startSlide();
        } else {
            boolean selected = mPictureSelector != null;
            showView();
            if (selected) {
                findViewById(R.id.imagePager_more).setVisibility(View.GONE);
                mUnFavoriteView.setVisibility(View.GONE);
                mSelectView.setVisibility(View.VISIBLE);
                exitFullScreen();
            } else {
                playVideo();
            }
        }
        // Fills the widgets for the starting page. It does nothing if the position is still -1.
        changePageShowInfo();
    }

    private void moveTo() {
        ImageEntity entity = parseCurrentImageEntity();
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(entity);
        // false asks MoveToAlbumActivity for a move. The copy_to menu entry passes true with the
        // same single-item list.
        MoveToAlbumActivity.openMoveActivity(PhotoPreviewActivity.this, list, false);
    }

    /**
     * Stores a copy of the list in the cache and clears any selector left by an earlier selection
     * session, so initData sees a plain preview. For example, index -2 with five items is clamped
     * to 0 and the first item becomes the start page. An index past the end sends no start entry.
     */
    public static void openPreviewActivity(Activity activity, List<ImageEntity> list, int index, GroupEntity groupEntity, boolean showGalleryIcon) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra(SHOW_GALLERY_ICON, showGalleryIcon);
        if (index < 0) {
            index = 0;
        }
        if (list.size() > index) {
            intent.putExtra(POSITION_IMAGE, list.get(index));
        }
        // No group, or group id 4 or 3, turns on needInsertNewImage for the new activity.
        if (groupEntity == null || groupEntity.getId() == 4 || groupEntity.getId() == 3) {
            intent.putExtra(NEED_UPDATE_DATA, true);
        }
        ObjectCache.put(DATA, new ArrayList<>(list));
        ObjectCache.put(PICTURE_SELECTOR, null);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other open methods, this one caches the caller's list object itself rather than a
     * copy, so removals in this activity edit that list. No group extra is sent, so mGroupEntity
     * is null here.
     */
    public static void openSelectActivity(Context context, List<ImageEntity> list, SelectionManager selector, int index) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        ObjectCache.put(DATA, list);
        ObjectCache.put(PICTURE_SELECTOR, selector);
        if (index < 0) {
            index = 0;
        }
        if (list.size() > index) {
            intent.putExtra(POSITION_IMAGE, list.get(index));
        }
        context.startActivity(intent);
    }

    /**
     * Sends no start entry, so initData leaves the page at -1 unless showHidden selects the last
     * item. IS_SLIDE makes initData go straight to startSlide.
     */
    public static void openSlideActivity(Context context, List<ImageEntity> list, GroupEntity groupEntity) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra(IS_SLIDE, true);
        ObjectCache.put(DATA, new ArrayList<>(list));
        ObjectCache.put(PICTURE_SELECTOR, null);
        context.startActivity(intent);
    }

    /**
     * Never returns null: an empty list yields a new blank ImageEntity. As a side effect, it
     * clamps mCurrentPosition to the pager's item within the list, for example pager item 5 with
     * three entries gives 2.
     */
    private ImageEntity parseCurrentImageEntity() {
        if (mImageList == null || mImageList.isEmpty()) {
            return new ImageEntity();
        }
        mCurrentPosition = mViewPager.getCurrentItem();
        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        } else if (mCurrentPosition >= mImageList.size()) {
            mCurrentPosition = mImageList.size() - 1;
        }
        return mImageList.get(mCurrentPosition);
    }

    /**
     * Opens the player only outside slideshows, when auto-play is on, the entry is not a picture,
     * and the player state type is not 2. Any exception, such as indexing with a position of -1,
     * is only logged.
     */
    private void playVideo() {
        try {
            ImageEntity entity = mImageList.get(mCurrentPosition);
            if (!isPlaySlide && !mSlideHelper.isPlaying() && isAutoPlay) {
                if (!entity.isPicture() && PlaybackManager.getInstance().getPlayerState().getType() != 2) {
                    // The adapter's full entity list becomes the playlist, with the current entry
                    // as the starting item and 0 as the last argument.
                    PlaybackManager.getInstance().setPlaylist(mAdapter.getPhotoEntities(), entity, 0);
                    VideoPlayActivity.open(this, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is captured once when the dialog opens, so paging underneath does not change which
     * file is renamed.
     */
    private void renameDialog() {
        final ImageEntity entity = parseCurrentImageEntity();
        EditTextDialog dialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
            @Override
            public void onConfirm(Dialog dialog, String editText) {
                // Input that is blank after trimming is refused with a toast and the dialog stays
                // open. The untrimmed text is what gets passed to renameImage.
                if (TextUtils.isEmpty(editText.trim())) {
                    ToastUtils.showShort(PhotoPreviewActivity.this, getString(R.string.rename_not_empty));
                    return;
                }
                boolean ret = ImageActions.renameImage(PhotoPreviewActivity.this, entity, editText, new ImageActions.CompleteCallback() {
                    @Override
                    public void onComplete(boolean succeed) {
                        changePageShowInfo();
                    }
                });
                // The dialog closes only when renameImage reports true. The completion callback
                // refreshes the labels either way.
                if (ret) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onInit(EditText editText) {
                // The field starts with the current name without its extension, fully selected, so
                // typing replaces it.
                String name = FileUtils.getNameNoSuffix(entity.getDisplayName());
                editText.setText(name);
                editText.setHint(entity.isPicture() ? R.string.new_picture_name : R.string.new_video_name);
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showSoftInput(editText, PhotoPreviewActivity.this);
            }
        });
        // Showing the dialog is wrapped so that a failure to show it is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when keepScreen holds does it read the system screen-off timeout. If the setting is
     * missing, the field keeps its default.
     */
    private void setScreenKeepState() {
        // keep the screen on for slideshows
        boolean keepScreen = isPlaySlide || AppPrefs.getInstance().isAutoPlaySlide();
        if (keepScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bottom bar stays hidden in selection mode. The action bar is shown in every mode.
     */
    private void showView() {
        if (mPictureSelector == null) {
            mBottomBarLayout.setVisibility(View.VISIBLE);
        }
        mActionBarLayout.setVisibility(View.VISIBLE);
        mInfoLayout.setVisibility(View.GONE);
        exitFullScreen();
    }

    /**
     * Hands the list and the current entry to SlideController and hides every bar. It cancels the
     * idle runnable so that no second start is queued.
     */
    private void startSlide() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSlideHelper.showImages(mImageList, parseCurrentImageEntity());
        mSlideHelper.start(true);
        mActionBarLayout.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
        mInfoLayout.setVisibility(View.GONE);
        mHandler.removeCallbacks(slideRunnable);
    }

    /**
     * Called on every touch and on regaining focus. Removing the callback first leaves only the
     * newest posting, so the delay restarts with each touch. Selection mode and the auto-slide
     * preference being off both skip it.
     */
    private void startSlideRunnable() {
        if (mPictureSelector == null && AppPrefs.getInstance().isAutoPlaySlide()) {
            mHandler.removeCallbacks(slideRunnable);
            // Idle delay in milliseconds, capped at screenOffTimeout, which setScreenKeepState
            // reads in milliseconds. Example: autoSlideTime 5 gives 5000; with a system timeout
            // of 30000 it stays 5000.
            long delay = AppConfig.autoSlideTime * 1000L;
            if (delay > screenOffTimeout) {
                delay = screenOffTimeout;
            }
            mHandler.postDelayed(slideRunnable, delay);
        }
    }

    /**
     * Starts the slideshow only the first time it fires, then sets hasAutoSlide so later postings
     * do nothing.
     */
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!hasAutoSlide) {
                startSlide();
                hasAutoSlide = true;
            }
        }
    };

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Reads back the page that onSaveInstanceState stored under "position", or -1 on a fresh
        // start.
        mCurrentPosition = savedInstanceState != null ? savedInstanceState.getInt("position", -1) : -1;
        StatusBarUtil.setTransparentStatusBar(this, true);
        SystemUiHelper.setHideNavigationFlags(this, true);
        changeNavigationBarColor(getResources().getColor(R.color.preview_bottom_color), true);
        SlideTouchLayout slideTouchLayout = findViewById(R.id.preview_slide_view);
        mSlideHelper = new SlideController(this, slideTouchLayout);
        mViewPager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = findViewById(R.id.preview_slide_up_layout);
        // Sliding up opens the detail screen for the current entry, and a drag-to-close gesture
        // finishes the activity. finish in turn records the current entry.
        slideUpLayout.setSlideUpListener(new SlideUpLayout.SlideUpListener() {
            @Override
            public void onSlideUp() {
                DetailPreviewActivity.openDetailActivity(PhotoPreviewActivity.this, parseCurrentImageEntity());
            }

            @Override
            public void onDragClose() {
                finish();
            }
        });
        slideUpLayout.setDragCloseView(findViewById(R.id.root_layout), mViewPager);
        // Without the gallery icon extra, the icon and the app wall layout are both hidden.
        boolean showGalleryIcon = getIntent().getBooleanExtra(SHOW_GALLERY_ICON, false);
        View galleryIcon = findViewById(R.id.imagePager_gallery);
        if (showGalleryIcon) {
            galleryIcon.setVisibility(View.VISIBLE);
            galleryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoPreviewActivity.this, MainActivity.class);
                    startActivityForResult(intent, OPEN_GALLERY);
                }
            });
        } else {
            galleryIcon.setVisibility(View.GONE);
            findViewById(R.id.app_wall_layout).setVisibility(View.GONE);
        }
        mActionBarLayout = findViewById(R.id.preview_top_layout);
        mBottomBarLayout = findViewById(R.id.bottombar_layout);
        slideUpLayout.addDragHideView(mActionBarLayout);
        slideUpLayout.addDragHideView(mBottomBarLayout);
        mUnFavoriteView = findViewById(R.id.imagePager_collection);
        mInfoLayout = findViewById(R.id.preview_info);
        mSelectView = findViewById(R.id.select_image);
        mSelectView.setBackgroundView(findViewById(R.id.select_image_bg));
        mTime = findViewById(R.id.preview_time);
        // These only switch the labels to visible. onActivityResult is the shown place that can
        // hide them again.
        if (AppPrefs.getInstance().isShowPicTime()) {
            mTime.setVisibility(View.VISIBLE);
        }
        mAddr = findViewById(R.id.preview_addr);
        if (AppPrefs.getInstance().isShowPicAddr()) {
            mAddr.setVisibility(View.VISIBLE);
        }
        // Each of these buttons goes through onStartClick, which applies the rapid-click and list
        // checks before acting.
        findViewById(R.id.imagePager_back).setOnClickListener(this::onStartClick);
        findViewById(R.id.detail_btn).setOnClickListener(this::onStartClick);
        mUnFavoriteView.setOnClickListener(this::onStartClick);
        findViewById(R.id.imagePager_more).setOnClickListener(this::onStartClick);
        // Called last because it reads the view fields assigned above.
        initData();
    }

    /**
     * Hiding happens only while the window has focus, so a toggle while a dialog or popup holds
     * focus leaves the bars up. Showing has no such condition.
     */
    public void changeViewShowHide() {
        if (mActionBarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideView();
            }
        } else {
            showView();
        }
    }

    /**
     * Every touch restarts the idle slideshow timer before dispatch. An exception from normal
     * dispatch is swallowed and reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        startSlideRunnable();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Records the entry on screen at close in SharedElementCache before the normal finish
        // runs. The drag-close gesture and back navigation both go through this.
        SharedElementCache.store(parseCurrentImageEntity());
        super.finish();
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
        // Rebuilt on each request, so the menu always matches the entry currently under the pager.
        ArrayList<MenuItem> data = new ArrayList<>();
        ImageMenu.buildMenu(data, parseCurrentImageEntity());
        return data;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Cutout mode is turned on before the content view is set.
        CutoutUtil.enableCutoutMode(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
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
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit, puzzle or cut, or any result for request code 1, reloads the album
        // data.
        if (((requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_PUZZLE) && resultCode == RESULT_OK) ||
            (requestCode == 1) ||
            (requestCode == REQUEST_CODE_CUT && resultCode == RESULT_OK)) {
            AlbumManager.getInstance().reloadData();
        } else if (requestCode == OPEN_GALLERY) {
            // Preferences may have changed in the gallery, so both labels are set from them in
            // each direction.
            mTime.setVisibility(AppPrefs.getInstance().isShowPicTime() ? View.VISIBLE : View.GONE);
            mAddr.setVisibility(AppPrefs.getInstance().isShowPicAddr() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While a slideshow runs, the first back press only stops it and a second one leaves the
        // screen.
        if (mSlideHelper != null && mSlideHelper.isPlaying()) {
            stopSlide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSlideHelper != null && mSlideHelper.isPlaying()) {
            // A running slideshow is resumed after a configuration change.
            mSlideHelper.resume();
        }
    }

    @com.squareup.otto.Subscribe
    public void onDataChange(ImageRef ei) {
        // index is an event code. 3 only redraws the pages, the removal branch handles 6, 8, 10
        // and some grouped cases, 1 can trigger a reload, and 5 inserts the entity.
        int index = ei.index;
        if (index == 3) {
            mAdapter.notifyDataSetChanged();
        }
        // Removes the changed entity for event values 6 (moved to the trash), 8 and 10, and for some
        // values when a group is set. The empty check and refresh still run when the removal is skipped.
        if (index == 6 || index == 8 || index == 10 ||
            (index == 4 && mGroupEntity != null) || (index == 1 && mGroupEntity != null && mGroupEntity.getId() == 2)) {
            // some groups keep the entity in the list for this event
            if (!(index == 4 && (mGroupEntity.getId() == 2 ||
                    mGroupEntity.getId() == 6 || mGroupEntity.getId() == 3 ||
                    mGroupEntity.getId() == 8))) {
                // The changed entity is removed by equality when present. Otherwise the entry
                // under the pager is removed by position.
                ImageEntity entity = ei.getEntity();
                if (entity != null) {
                    mImageList.remove(entity);
                } else {
                    mImageList.remove(mViewPager.getCurrentItem());
                }
            }
            // An emptied list ends the activity. Only the ungrouped preview also posts
            // EmptyImageHolder on the main-thread bus.
            if (mImageList.size() == 0) {
                if (mGroupEntity == null) {
                    MainThreadBus.getInstance().post(new EmptyImageHolder());
                }
                AndroidUtil.end(this);
                return;
            } else {
                if (mCurrentPosition > 0) {
                    mViewPager.setCurrentItem(mCurrentPosition, false);
                }
            }
            mAdapter.notifyDataSetChanged();
            changePageShowInfo();
        } else if (index == 1) {
            if (!isResume) {
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // update data
                        final List<ImageEntity> newImages = ImageRepository.getInstance()
                                .queryImages(AlbumPathUtils.getAlbumDir(CameraStorage.getSavePath()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImageList.clear();
                                mImageList.addAll(newImages);
                                mAdapter.notifyDataSetChanged();
                                changePageShowInfo();
                                if (mCurrentPosition > 0) {
                                    mViewPager.setCurrentItem(mCurrentPosition, false);
                                }
                            }
                        });
                    }
                });
            }
        }
        ImageEntity entity = ei.getEntity();
        // Code 5 in the ungrouped preview inserts the entity at the current page and moves one
        // page forward, so the viewed item stays on screen. For example, at page 2 the new entry
        // takes index 2, the old one moves to 3, and the pager goes to 3.
        if (index == 5 && mGroupEntity == null && entity != null) {
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
            // Clamped to the list size, not size - 1, because add accepts an index equal to the
            // size as an append.
            if (mCurrentPosition > mImageList.size()) {
                mCurrentPosition = mImageList.size();
            }
            mImageList.add(mCurrentPosition, entity);
            mCurrentPosition++;
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPosition, false);
        }
    }

    @com.squareup.otto.Subscribe
    public void onDataDelete(ImageListHolderN holder) {
        List<ImageEntity> imageList = holder.getImages();
        if (mImageList == null || CollectionUtil.isEmpty(mImageList)) {
            return;
        }
        // The current entry is looked up before removeAll so the pager can follow it to its new
        // index. This assumes mCurrentPosition is a valid index.
        ImageEntity curEntity = mImageList.get(mCurrentPosition);
        mImageList.removeAll(imageList);
        if (mImageList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        // For example, with A, B, C, D at page 2 (C), deleting A puts C at index 1 and the
        // position becomes 1. If C itself was deleted, the old number is kept and
        // parseCurrentImageEntity clamps it later.
        int index = mImageList.indexOf(curEntity);
        if (index >= 0) {
            mCurrentPosition = index;
        }
        mAdapter.notifyDataSetChanged();
        changePageShowInfo();
    }

    @com.squareup.otto.Subscribe
    public void onDataInsert(ImageListHolderO holder) {
        // Nothing is merged into an empty list. Without a group every new image is added; with a
        // group only images in the same bucket are added.
        if (!CollectionUtil.isEmpty(mImageList)) {
            List<ImageEntity> totalImageList = new ArrayList<>(mImageList);
            if (mGroupEntity == null) {
                totalImageList.addAll(holder.getImages());
            } else {
                for (ImageEntity entity : holder.getImages()) {
                    if (mGroupEntity.getBucketId() == entity.getBucketId()) {
                        totalImageList.add(entity);
                    }
                }
            }
            // Newest first by dateTaken, using the sign of the long difference so large gaps
            // cannot overflow an int. For example, 200 against 100 gives 200 first, and equal
            // dates keep their order because the sort is stable.
            Collections.sort(totalImageList, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity lhs, ImageEntity rhs) {
                    long diff = (rhs.getDateTaken() - lhs.getDateTaken());
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    }
                    return 0;
                }
            });
            // Looked up in the old list at the current page, then found again in the merged list
            // so the same item stays on screen.
            ImageEntity curEntity = mImageList.get(mCurrentPosition);
            if (needInsertNewImage) {
                mCurrentPosition = totalImageList.indexOf(curEntity);
                mImageList.clear();
                mImageList.addAll(totalImageList);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurrentPosition, false);
            }
            // Without needInsertNewImage, the merge is applied only for a group and a non-empty
            // batch. Otherwise the sorted copy is dropped and the list is left unchanged.
            if (!needInsertNewImage && holder.getImages().size() > 0 && mGroupEntity != null && mImageList != null) {
                mCurrentPosition = totalImageList.indexOf(curEntity);
                mImageList.clear();
                mImageList.addAll(totalImageList);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurrentPosition, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending idle runnable so it cannot start a slideshow on a destroyed activity.
        mHandler.removeCallbacks(slideRunnable);
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        // Copy and move share MoveToAlbumActivity: copy passes true, while moveTo passes false.
        if (item.getResId() == R.string.copy_to) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(parseCurrentImageEntity());
            MoveToAlbumActivity.openMoveActivity(PhotoPreviewActivity.this, list, true);
        } else if (item.getResId() == R.string.move_to) {
            moveTo();
        } else if (item.getResId() == R.string.play_slide_show) {
            startSlide();
        } else if (item.getResId() == R.string.main_rotate) {
            // The rotate entry opens a second popup with this activity as its listener. Its items,
            // from getFirstSubPopupItem, come back through this method as the three rotate cases.
            FirstSubUpwardPopup popup = new FirstSubUpwardPopup(this, this);
            popup.show(view);
        } else if (item.getResId() == R.string.rotate_left) {
            // Left, right and 180 map to rotation arguments 270, 90 and 180 for the current entry.
            ImageActions.rotateImage(parseCurrentImageEntity(), 270);
        } else if (item.getResId() == R.string.rotate_right) {
            ImageActions.rotateImage(parseCurrentImageEntity(), 90);
        } else if (item.getResId() == R.string.rotate_180) {
            ImageActions.rotateImage(parseCurrentImageEntity(), 180);
        } else if (item.getResId() == R.string.main_rename) {
            renameDialog();
        } else if (item.getResId() == R.string.set_up_photos) {
            ImageActions.openMiuiWallpaperDetail(this, parseCurrentImageEntity());
        } else if (item.getResId() == R.string.print) {
            ImageActions.setWallpaperAsync(this, parseCurrentImageEntity());
        } else if (item.getResId() == R.string.open_with) {
            ImageActions.openImage(this, parseCurrentImageEntity());
        } else if (item.getResId() == R.string.remove_from_folder) {
            List<ImageEntity> imageList = new ArrayList<>(1);
            imageList.add(parseCurrentImageEntity());
            // Calls updateTempEncryptAlbum with an empty string for the current entry. The toast
            // appears only when it returns true.
            if (HideImageDao.getInstance().updateTempEncryptAlbum(imageList, "")) {
                ToastUtils.showShort(PhotoPreviewActivity.this, getString(R.string.remove_from_folder_finish, 1));
            }
        } else if (item.getResId() == R.string.collage) {
            ArrayList<ImageEntity> imageList = new ArrayList<>();
            imageList.add(parseCurrentImageEntity());
            ImageActions.openCollageDialog(this, imageList);
        }
    }

    /**
     * True between onResume and onPause. onDataChange reloads for code 1 only while it is false.
     */
    private boolean isResume = false;

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @com.squareup.otto.Subscribe
    public void onRotateImage(IndexHolder holder) {
        // Rotates the current entry using holder.value as the same rotation argument the rotate
        // menu entries pass.
        ImageActions.rotateImage(parseCurrentImageEntity(), holder.value);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by bindView so that initData keeps this page instead of resolving it again.
        outState.putInt("position", mCurrentPosition);
    }

    @com.squareup.otto.Subscribe
    public void onSearchInsert(ImageListHolderR holder) {
        // With showHidden, the images are appended and the page is unchanged. Otherwise they are
        // prepended and the page shifts by their count so the same item stays visible; for
        // example, page 4 with three new images becomes 7.
        if(mImageList != null && holder.getImages() != null && !holder.getImages().isEmpty()) {
            if(AppConfig.showHidden) {
                mImageList.addAll(holder.getImages());
            }else {
                mImageList.addAll(0, holder.getImages());
                mCurrentPosition += holder.getImages().size();
            }
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPosition, false);
        }
    }

    public void onStartClick(View view) {
        // Rapid repeat clicks are dropped. An empty list closes the screen, and a pager past the
        // list end only shows an error, before any button acts.
        if (UiUtils.isRapidClick()) {
            return;
        }
        if (mImageList.isEmpty()) {
            ToastUtils.showShort(PhotoPreviewActivity.this, R.string.data_error);
            finish();
            return;
        } else if (mViewPager.getCurrentItem() >= mImageList.size()) {
            ToastUtils.showShort(PhotoPreviewActivity.this, R.string.data_error);
            return;
        }
        int id = view.getId();
        if (id == R.id.imagePager_back) {
            onBackPressed();
        } else if (id == R.id.detail_btn) {
            DetailPreviewActivity.openDetailActivity(this, parseCurrentImageEntity());
        } else if (id == R.id.imagePager_collection) {
            SpringAnimator.getInstance().playPressAnimation(view.findViewById(R.id.imagePager_collection_icon));
            final ImageEntity entity = parseCurrentImageEntity();
            List<ImageEntity> imageList = new ArrayList<>(1);
            imageList.add(entity);
            // Sets the view to the current favorite state, which under the inverted rule in
            // changePageShowInfo flips it at once. The stored state is then toggled
            // asynchronously.
            mUnFavoriteView.setSelected(entity.isFavorite());
            ImageActions.setCollectionAsync(PhotoPreviewActivity.this, imageList, !entity.isFavorite());
        } else if (id == R.id.imagePager_more) {
            MainUpwardPopup popup = new MainUpwardPopup(PhotoPreviewActivity.this, this);
            popup.show(view);
        } else if (id == R.id.preview_cut) {
            ImageActions.cutVideo(this, parseCurrentImageEntity());
        } else if (id == R.id.imagePager_edit) {
            ImageActions.editImage(this, parseCurrentImageEntity());
        } else if (id == R.id.imagePager_share) {
            ShareActivity.shareInPreview(PhotoPreviewActivity.this, mImageList, null, parseCurrentImageEntity());
        } else if (id == R.id.imagePager_delete) {
            List<ImageEntity> imageList = new ArrayList<>(1);
            imageList.add(parseCurrentImageEntity());
            ImageActions.showDeleteDialog(PhotoPreviewActivity.this, imageList, null);
        } else if (id == R.id.select_image) {
            if (mPictureSelector != null) {
                // The manager receives the opposite of the check mark's current state, and the
                // mark is then flipped to match. Outside selection mode, only the mark changes.
                mPictureSelector.updateSelectionAndNotify(parseCurrentImageEntity(), !mSelectView.isSelected());
            }
            mSelectView.setSelected(!mSelectView.isSelected());
        }
    }

    @Override
    public void onThemeChanged(Theme newTheme) {
        // A theme change re-applies the status bar through changeStateBar.
        changeStateBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus with no slideshow running re-arms the idle timer. Losing focus cancels
        // it, so no slideshow starts while a dialog or another screen is in front.
        if (hasFocus) {
            if (mSlideHelper != null && !mSlideHelper.isPlaying()) {
                startSlideRunnable();
            }
        } else {
            mHandler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Clears the keep-screen flag and moves the pager to the entry the slideshow reached. The
     * controller stops and the bars return after a 300 ms delay. Setting hasAutoSlide stops the
     * idle timer from starting another slideshow.
     */
    public void stopSlide() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImageEntity entity = mSlideHelper.getCurrentEntity();
        mCurrentPosition = mImageList.indexOf(entity);
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.postDelayed(() -> {
            mSlideHelper.stop();
            showView();
        }, 300);
        hasAutoSlide = true;
    }
}
