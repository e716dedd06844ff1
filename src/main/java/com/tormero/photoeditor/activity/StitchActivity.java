/*
 * Hosts the photo-stitching editor. It reads StitchParams from the launching Intent and builds one
 * StitchPhoto per Photo once the StitchView has been posted to. A MenuSwitcher swaps the bottom
 * menu pages, and its show and hide callbacks slide the action bar by animating the bar's top
 * margin. Selecting a photo opens the single-photo or filter menu, and results from launched
 * editors are folded back into the view in onActivityResult. Saving renders the view into a scaled
 * bitmap on the UI thread, writes it on a background executor, then returns to the UI thread to
 * notify listeners and open the share screen.
 */
package com.tormero.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lb.library.ClickThrottle;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.params.StitchParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.SaveCallback;
import com.tormero.photoeditor.ui.base.MenuListener;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.ui.base.MenuSwitcher;
import com.tormero.photoeditor.ui.stitch.StitchAddMenu;
import com.tormero.photoeditor.ui.stitch.StitchBorderMenu;
import com.tormero.photoeditor.ui.stitch.StitchFilterMenu;
import com.tormero.photoeditor.ui.stitch.StitchSingleEditMenu;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.stitch.OnStitchViewOperateListener;
import com.tormero.photoeditor.view.stitch.StitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图Activity
 */
public class StitchActivity extends BaseEditorActivity implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnTouchListener, PhotoChangeListener {

    /**
     * ActionBar
     */
    private FrameLayout mActionBar;
    /**
     * The same LayoutParams instance the action bar uses; its topMargin is both the animation
     * target and the state that hide and show check, with 0 meaning shown and minus the bar height
     * meaning hidden.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;

    /**
     * 顶部操作栏隐藏显示动画
     */
    private ValueAnimator showAnimator, hideAnimator;
    private View bottomBar;

    private StitchView stitchView;

    /**
     * Switches the bottom menu pages; its handleBack result decides whether a back press or an
     * outside touch is consumed by closing a page.
     */
    private MenuSwitcher menuManager;
    /**
     * The menus are created lazily on first use and then reused, so each stays null until its
     * button or a photo selection asks for it.
     */
    private StitchAddMenu stitchAddMenu;
    private StitchSingleEditMenu stitchSingleEditMenu; // 单张照片编辑
    private StitchBorderMenu stitchBorderMenu;
    private StitchFilterMenu stitchFilterMenu;

    /**
     * 页面初始化参数
     */
    private StitchParams stitchParams;

    /**
     * Starts the editor for a result, with the params as a Parcelable extra and no transition
     * animation; when a result is set, it carries the photo list under key_selected_photo.
     */
    public static void openActivity(Activity activity, int requestCode, StitchParams stitchParams) {
        Intent intent = new Intent(activity, StitchActivity.class);
        intent.putExtra(StitchParams.TAG, stitchParams);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // An open menu page consumes the back press; the exit dialog appears only when there is no
        // page to close.
        if (menuManager.handleBack()) {
            return;
        }

        showExitDialog(new EmptyDialogHelper() {
            @Override
            public void noOp() {
                // The result must be set before super.onBackPressed finishes the activity, or the
                // caller would not get the photo list.
                setBackData();
                StitchActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Collects the Photo behind each StitchPhoto in the view's current order, so photos added or
     * replaced here reach the caller.
     */
    private void setBackData() {
        ArrayList<Photo> photos = getSelectPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photos);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_stitch;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        stitchParams = getIntent().getParcelableExtra(StitchParams.TAG);
        // With no params or an empty photo list there is nothing to stitch, so the activity closes
        // before any view is wired.
        if (stitchParams == null || ListUtils.isEmpty(stitchParams.getPhotos())) {
            finish();
            return;
        }
        final List<Photo> photos = stitchParams.getPhotos();

        // Touches that reach the root view go to onTouch, which closes an open menu page.
        rootView.setOnTouchListener(this);
        mActionBar = (FrameLayout) findViewById(AppResources.IdRes.action_bar);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        // Both animators start with a placeholder range of 0 to 0; hideActionBar and showActionBar
        // set the real range from the bar height just before starting.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);
        bottomBar = findViewById(AppResources.IdRes.bottom_bar);

        LinearLayout tabLayout = (LinearLayout) findViewById(AppResources.IdRes.tab_layout);
        TabLayoutUtils.setup(this, tabLayout);

        stitchView = (StitchView) findViewById(AppResources.IdRes.stitch_view);
        // Deferred with post, so the orientation and photos are set after the pending layout pass
        // rather than during bindView.
        stitchView.post(new Runnable() {
            @Override
            public void run() {
                stitchView.setOrientation(StitchView.VERTICAL);

                // 创建StitchPhoto
                List<StitchPhoto> stitchPhotos = new ArrayList<>();
                for (Photo photo : photos) {
                    stitchPhotos.add(new StitchPhoto(StitchActivity.this, photo));
                }
                stitchView.setPhotos(stitchPhotos);
            }
        });
        stitchView.setOperateListener(new OnStitchViewOperateListener() {
            @Override
            public void onSelect(StitchPhoto photo) {
                // A null selection hides the open page. Otherwise the filter page stays if it is
                // already showing, so picking another photo while filtering keeps the filter
                // controls.
                if (photo == null) {
                    hideMenu();
                } else {
                    if (stitchSingleEditMenu == null) {
                        stitchSingleEditMenu = new StitchSingleEditMenu(StitchActivity.this, stitchView);
                    }
                    if (menuManager.isShowing(stitchFilterMenu)) {
                        menuManager.setPage(stitchFilterMenu);
                    } else {
                        menuManager.setPage(stitchSingleEditMenu);
                    }
                }
            }
        });

        // Action bar visibility follows the page: pages flagged isHideActionBar slide the bar out
        // while shown and back in when hidden, and hiding any page also clears the current photo.
        menuManager = new MenuSwitcher(this, new MenuListener() {
            @Override
            public void onPageShow(MenuPage page) {
                if (page.isHideActionBar()) {
                    hideActionBar();
                } else {
                    showActionBar();
                }
            }

            @Override
            public void onPageHide(MenuPage page) {
                if (page.isHideActionBar()) {
                    showActionBar();
                }
                stitchView.setCurrentPhotoNull();
            }

        });

        // Paired with removeListener in onDestroy; onDataChange is empty.
        PhotoMediaLoader.getInstance().addListener(this);
    }


    /**
     * Animates topMargin from 0 to minus the bar height, and skips this when the margin already
     * equals that value. With a bar height of 120, the margin runs from 0 to -120, which pushes
     * the bar above the content.
     */
    public void hideActionBar() {
        if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
            hideAnimator.setIntValues(0, -mActionBar.getHeight());
            hideAnimator.start();
        }
    }

    public void hideMenu() {
        menuManager.hidePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the activity is destroyed; returning early avoids touching its
        // views.
        if (isDestroyed()) {
            return;
        }
        // Request 49 appends the picked photo and reshows the add menu, and 50 replaces the
        // current photo. Requests 65 and 66 write an edited file path into the current photo and
        // reload it, with different loadPhoto flags.
        if (requestCode == 49 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto stitchPhoto = new StitchPhoto(this, photo);
                stitchView.addPhoto(stitchPhoto);
                stitchAddMenu.show();
            }
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto stitchPhoto = new StitchPhoto(this, photo);
                stitchView.replacePhoto(stitchPhoto);
            }
        } else if (requestCode == 65 && Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            String cropResult = data.getStringExtra("CROP_PATH");
            // Relies on a photo still being selected in the view, since the returned path is
            // written into that photo.
            StitchPhoto stitchPhoto = stitchView.getCurrentPhoto();
            stitchPhoto.setRealPath(cropResult);
            stitchView.loadPhoto(stitchPhoto, true, true);
        } else if (requestCode == 66 && Activity.RESULT_OK == resultCode) { // 处理马赛克
            if (data == null) {
                return;
            }
            String mosaicImageOutputPath = data.getStringExtra("MOSAIC_PATH");
            StitchPhoto stitchPhoto = stitchView.getCurrentPhoto();
            stitchPhoto.setRealPath(mosaicImageOutputPath);
            stitchView.loadPhoto(stitchPhoto, false, false);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame writes the animated margin and reassigns the params, so the bar is laid out
        // again.
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle rejects are ignored before any button is handled.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            savePhoto();
        } else if (id == AppResources.IdRes.btn_orientation) {
            // Toggles between VERTICAL and HORIZONTAL. Any value other than VERTICAL becomes VERTICAL.
            if (stitchView.getOrientation() == StitchView.VERTICAL) {
                stitchView.setOrientation(StitchView.HORIZONTAL);
            } else {
                stitchView.setOrientation(StitchView.VERTICAL);
            }
        } else if (id == AppResources.IdRes.btn_border) {
            if (stitchBorderMenu == null) {
                stitchBorderMenu = new StitchBorderMenu(this, stitchView);
            }
            menuManager.setPage(stitchBorderMenu);
        } else if (id == AppResources.IdRes.btn_filter) {
            // Opens the filter menu on pager index 1.
            showFilterMenu(1);
        } else if (id == AppResources.IdRes.btn_add) {
            if (stitchAddMenu == null) {
                stitchAddMenu = new StitchAddMenu(this, stitchView);
            }
            menuManager.setPage(stitchAddMenu);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down event is checked. When it closes a menu page, the touch is consumed;
        // otherwise it passes on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuManager.handleBack()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        PhotoMediaLoader.getInstance().removeListener(this);
        // Pending downloads are cancelled, and editor caches are cleared on a background thread so
        // that deleting files does not hold up destruction.
        DownloadManager.cancelAll();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.clearEditorCaches();
            }
        });
        super.onDestroy();
    }

    public void savePhoto() {
        // 保存之前检查存储空间
        long availableStorageSize = StorageUtils.getAvailableStorageSize();
        // 50 * 1000 * 1000 is 50,000,000 bytes; at or below that, the save is refused before any
        // bitmap is allocated.
        if (availableStorageSize <= 50 * 1000 * 1000) { // 小于50M
            ToastUtils.showLong(this, AppResources.StringRes.low_storage);
            return;
        }

        // Processing is switched on here and switched off only in the save callback on the UI
        // thread.
        processing(true);

        stitchView.setCurrentPhotoNull();

        // One extension is derived from all current photos and is used both for the saved file and
        // to choose the background fill.
        final String extension = PhotoPaths.getCommonExtension(getSelectPhotos());

        int w, h;
        float scale;
        // With orientation 1 the output width is fixed at 720 and the height scales with the total
        // photo height; otherwise the height is fixed at 720 and the width scales. For example, a
        // view 1080 wide gives a scale of 720/1080 ≈ 0.667, so a total photo height of 3000
        // becomes h = 2000.
        if (stitchView.getOrientation() == 1) {
            w = 720;
            scale = (float) w / stitchView.getWidth();
            h = (int) (stitchView.getAllPhotoHeight() * scale);
        } else {
            h = 720;
            scale = (float) h / stitchView.getHeight();
            w = (int) (stitchView.getAllPhotoWidth() * scale);
        }

        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For every extension except IMAGE_EXTENSIONS[2], the canvas is filled white first; for
        // that one, the transparent ARGB_8888 background is left as is.
        if (!extension.equals(PhotoPaths.IMAGE_EXTENSIONS[2])) {
            canvas.drawColor(Color.WHITE);
        }
        // Scaling the canvas lets the view draw in its on-screen coordinates into an output bitmap
        // of a different size.
        canvas.scale(scale, scale);

        // Drawing happens on the UI thread; only the encoding and writing move to the background
        // executor.
        stitchView.draw(canvas);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(StitchActivity.this, bitmap, stitchParams.getTitle(), extension, new SaveCallback() {
                    @Override
                    public void onSaveFinished(final boolean success, final String path) {
                        // The UI updates are posted to the UI thread whichever thread ImageSaver
                        // calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                // A reported success with a null path is treated as a failure.
                                if (success && path != null) {
                                    final List<String> list = new ArrayList<>();
                                    list.add(path);

                                    if (stitchParams.getSaveListener() != null) {
                                        stitchParams.getSaveListener().onSaved(list);
                                    }

                                    // 跳转到分享页
                                    IGoShareDelegate shareDelegate = stitchParams.getShareDelegate();
                                    Runnable shareRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.openActivity(StitchActivity.this, new ShareParams().setImagePaths(list)
                                                    .setHomeDelegate(stitchParams.getHomeDelegate()));
                                        }
                                    };

                                    // A share delegate, when present, receives the runnable that
                                    // opens the share screen to run in its own flow; without one,
                                    // the share screen opens at once.
                                    if (shareDelegate != null) {
                                        shareDelegate.proceed(StitchActivity.this, shareRunnable);
                                    } else {
                                        shareRunnable.run();
                                    }
                                } else {
                                    ToastUtils.showLong(StitchActivity.this, AppResources.StringRes.save_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a new list on each call from the view's current photos.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (StitchPhoto stitchPhoto : stitchView.getPhotos()) {
            photos.add(stitchPhoto.getPhoto());
        }
        return photos;
    }

    /**
     * Makes the bar visible first, then animates topMargin from minus the bar height back to 0
     * unless it is already 0.
     */
    public void showActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        if (mActionBarLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    @Override
    public void onDataChange() {
    }

    public void showFilterMenu(int index) {
        if (stitchFilterMenu == null) {
            stitchFilterMenu = new StitchFilterMenu(this, stitchView);
        }
        // The pager index is applied before the page is shown, whether the menu is new or reused.
        stitchFilterMenu.setCurrentPager(index);
        menuManager.setPage(stitchFilterMenu);
    }

}
