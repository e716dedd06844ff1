/*
 * Hosts an editor that shows several photos in a horizontal, page-snapping list and applies one
 * shared MultiFitConfigure to all of them. Photos arrive as MultiFitParams in the launching Intent
 * and are wrapped as MultiFitPhoto in the photos list. The adapter is refreshed from that list
 * after every add, delete or media change. Tool menus are built on first click and shown through a
 * MenuSwitcher, whose page callbacks slide or hide the action bar by animating its top margin.
 * Saving runs ImageSaver on a background executor, then returns to the UI thread to pass the
 * result paths to a save listener and the share screen.
 */
package com.tormero.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.squareup.otto.Subscribe;
import com.lb.library.ClickThrottle;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.adapter.MultiFitAdapter;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.MultiFitPhoto;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.ScanListener;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.holder.FrameHolder;
import com.tormero.photoeditor.model.holder.FrameRefreshEvent;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.ui.base.MenuListener;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.ui.base.MenuSwitcher;
import com.tormero.photoeditor.ui.multifit.MultiFitAddMenu;
import com.tormero.photoeditor.ui.multifit.MultiFitFilterMenu;
import com.tormero.photoeditor.ui.multifit.MultiFitFitMenu;
import com.tormero.photoeditor.ui.multifit.MultiFitFrameMenu;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.download.DownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiFitActivity extends BaseEditorActivity implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, PhotoChangeListener {

    /**
     * Starts the editor for a result with the params stored under MultiFitParams.TAG, the same key
     * bindView reads them back from; passing 0 for both animations turns off the window
     * transition.
     */
    public static void openActivity(Activity activity, int req, MultiFitParams params) {
        Intent intent = new Intent(activity, MultiFitActivity.class);
        intent.putExtra(MultiFitParams.TAG, params);
        activity.startActivityForResult(intent, req);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Working list of wrapped photos in display order, shared by the adapter, the saver and the
     * result Intent; it is only created in bindView, so the other methods rely on bindView having
     * passed its early finish.
     */
    private ArrayList<MultiFitPhoto> photos;
    private RecyclerView recyclerView;
    private MultiFitAdapter multiFitAdapter;
    private FrameLayout mActionBar;
    /**
     * Layout params of the action bar, kept so both animators and hideActionBar write the top
     * margin into this same object before reapplying it.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;

    /**
     * Both animators are created with a placeholder range of 0 to 0 and get their real range from
     * setIntValues just before start, because the bar height is only known after layout.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private MenuSwitcher menuManager;

    private MultiFitFitMenu multiFitFitMenu;
    private MultiFitFrameMenu multiFitFrameMenu;
    private MultiFitFilterMenu multiFitFilterMenu;
    private MultiFitAddMenu multiFitAddMenu;
    private MultiFitParams multiFitParams;

    private MultiFitConfigure multiFitConfigure;
    /**
     * Paths picked for the background blur, newest first and without repeats;
     * getBackgroundBlurPictures merges them with the photo paths.
     */
    private ArrayList<String> mBackgroundBlurPictures;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_multi_fit;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        multiFitParams = getIntent().getParcelableExtra(MultiFitParams.TAG);

        // Without params or with an empty photo list there is nothing to edit, so the activity
        // closes and every field below stays unset.
        if (multiFitParams == null || ListUtils.isEmpty(multiFitParams.getPhotos())) {
            finish();
            return;
        }

        List<Photo> in = multiFitParams.getPhotos();
        photos = new ArrayList<>();

        for (Photo photo : in) {
            photos.add(new MultiFitPhoto(this, photo));
        }

        // Item width is the screen width minus 64dp; for example, a 1080px screen at density 3
        // gives 1080 - 192 = 888px, and the configure and the adapter both receive this value.
        int imageViewWidth = ScreenUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 64f);

        multiFitConfigure = new MultiFitConfigure(this, imageViewWidth);

        int space = DensityUtils.dpToPx(this, 8f);

        recyclerView = findViewById(AppResources.IdRes.multi_fit_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The item space is 8dp, and the last two arguments are three times that space; for
        // example, an 8dp space of 24px gives 72px.
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, 3 * space, 3 * space));

        multiFitAdapter = new MultiFitAdapter(this, multiFitConfigure, imageViewWidth);
        recyclerView.setAdapter(multiFitAdapter);

        // PagerSnapHelper makes each scroll or fling settle on a single photo, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        mActionBar = findViewById(AppResources.IdRes.action_bar);

        View view = findViewById(AppResources.IdRes.action_bar_back);
        view.setOnClickListener(this);
        view = findViewById(AppResources.IdRes.action_bar_save);
        view.setOnClickListener(this);

        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);

        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        mBackgroundBlurPictures = new ArrayList<>();

        // Each menu page decides the bar state: a page that hides the bar hides it, and its
        // overlay flag picks an instant hide over the slide; hiding such a page brings the bar
        // back, and any other page shows it.
        menuManager = new MenuSwitcher(this, new MenuListener() {
            @Override
            public void onPageShow(MenuPage t) {
                if (t.isHideActionBar()) {
                    hideActionBar(t.isOverlay());
                } else {
                    showActionBar();
                }
            }

            @Override
            public void onPageHide(MenuPage t) {
                if (t.isHideActionBar()) {
                    showActionBar();
                }
            }
        });
        multiFitAdapter.setPhotos(photos);
        // Registers for media changes so that onDataChange can drop photos whose files are gone;
        // onDestroy removes this listener.
        PhotoMediaLoader.getInstance().addListener(this);
    }

    /**
     * The new photo gets whichever of the filter, glitch filter and adjust filter are set in the
     * shared configure, so it matches the photos already shown; the adapter is then refreshed and
     * the list scrolls to the new last item.
     */
    public void addPhoto(Photo photo) {
        MultiFitPhoto multiFitPhoto = new MultiFitPhoto(this, photo);
        if (multiFitConfigure.getFilter() != null) {
            multiFitPhoto.setFilter(this, multiFitConfigure.getFilter(), multiFitConfigure.getFilterSetPosition());
        }
        if (multiFitConfigure.getGlitchFilter() != null) {
            multiFitPhoto.setGlitchFilter(this, multiFitConfigure.getGlitchFilter());
        }
        if (multiFitConfigure.getAdjustFilter() != null) {
            multiFitPhoto.setAdjustFilter(this, (AdjustFilter) multiFitConfigure.getAdjustFilter());
        }
        photos.add(multiFitPhoto);

        multiFitAdapter.setPhotos(photos);
        recyclerView.smoothScrollToPosition(multiFitAdapter.getItemCount() - 1);
    }

    /**
     * Matches by the photo's data path rather than by object, scans every entry and keeps the
     * index of the last match, so at most one entry is removed per call; with no match, the list
     * and the adapter stay untouched.
     */
    public void deletePhoto(Photo photo) {
        Iterator<MultiFitPhoto> it = photos.iterator();
        int position = -1;
        while (it.hasNext()) {
            MultiFitPhoto next = it.next();
            if (photo.getData().equals(next.getPhoto().getData())) position = photos.indexOf(next);
        }
        if (position >= 0) {
            photos.remove(position);
            multiFitAdapter.setPhotos(photos);
        }
    }

    private void savePic() {
        // saving needs more than 50 MB of free storage
        if (StorageUtils.getAvailableStorageSize() <= 50_000_000L) {
            ToastUtils.showLong(this, AppResources.StringRes.storage_not_enough);
            return;
        }

        // Shows the busy state before the background save; the result callback clears it on the UI
        // thread for both success and failure.
        processing(true);

        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; the listener posts its work back with runOnUiThread
                // because that work touches views, toasts and starts activities.
                ImageSaver.saveMultiFitPhotos(
                        MultiFitActivity.this,
                        photos,
                        multiFitParams.getOutputPath(),
                        multiFitConfigure,
                        new ScanListener() {
                            @Override
                            public void onScanResult(boolean successful, ArrayList<String> paths) {
                                MultiFitActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processing(false);

                                        // Success needs both the flag and a non-null path list;
                                        // any other result shows the save-failed toast instead.
                                        if (successful && paths != null) {

                                            if (multiFitParams.getSaveListener() != null) {
                                                multiFitParams.getSaveListener().onSaved(paths);
                                            }
                                            IGoShareDelegate shareDelegate = multiFitParams.getShareDelegate();
                                            // The jump to the share screen is wrapped in a
                                            // Runnable, so a share delegate, when set, receives it
                                            // through proceed; without a delegate it runs at once.
                                            final Runnable jumpShareRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    ShareActivity.openActivity(MultiFitActivity.this, new ShareParams()
                                                            .setImagePaths(paths)
                                                            .setHomeDelegate(multiFitParams.getHomeDelegate()));
                                                }
                                            };

                                            if (shareDelegate != null) {
                                                shareDelegate.proceed(MultiFitActivity.this, jumpShareRunnable);
                                            } else {
                                                jumpShareRunnable.run();
                                            }
                                        } else {
                                            ToastUtils.showLong(MultiFitActivity.this, AppResources.StringRes.save_failed);
                                        }
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the activity is destroyed; it is then ignored, so the menus
        // are not touched.
        if (isDestroyed()) {
            return;
        }

        // For request codes 34 and 39, the fit menu's image data is refreshed whatever the result
        // code, and even when no Intent comes back; a group name found under "key_use_group" then
        // opens that group.
        if (requestCode == 34 || requestCode == 39) {
            if (multiFitFitMenu != null) {
                multiFitFitMenu.refreshImageData();
                if (data == null) {
                    return;
                }

                String group = data.getStringExtra("key_use_group");

                if (group == null) {
                    return;
                }
                multiFitFitMenu.openGroup(group);
            }
        } else if (requestCode == 36) {
            // A frame from "key_use_frame" is applied only on RESULT_OK, and only if the frame
            // menu was already created.
            if (RESULT_OK == resultCode) {
                if (multiFitFrameMenu == null || data == null) {
                    return;
                }
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                multiFitFrameMenu.useFrame(frame);
            }
        } else if (requestCode == 51) {
            if (RESULT_OK == resultCode) {
                if (data == null || multiFitFitMenu == null) {
                    return;
                }

                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // A newly picked path goes to the front of the blur list, and a path already
                    // there keeps its place; either way the fit menu receives the path.
                    if (!mBackgroundBlurPictures.contains(photo.getData())) {
                        mBackgroundBlurPictures.add(0, photo.getData());
                    }

                    multiFitFitMenu.onImageBlurPickBack(photo.getData());
                }
            }
        } else if (requestCode == 52) {

            if (resultCode == RESULT_OK && data != null && multiFitAddMenu != null) {
                ClipData clipData = data.getClipData();
                // When the result carries ClipData, only its first item's Uri is used, otherwise
                // the Uri from getData; the path resolved from it goes to the add menu.
                Uri uri = clipData != null ? clipData.getItemAt(0).getUri() : data.getData();
                String path = PhotoPaths.getPathFromUri(this, uri);
                multiFitAddMenu.onGoogleGalleryResult(path);
            }
        }
    }

    /**
     * Returns the current photos as RESULT_OK under "key_selected_photo", so added and deleted
     * photos are reflected in what the caller receives.
     */
    private void setBackData() {
        ArrayList<Photo> photos = getSelectPhotos();

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photos);
        setResult(RESULT_OK, intent);
    }

    /**
     * Unwraps each MultiFitPhoto back to its Photo in display order and builds a new list on each
     * call.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> backData = new ArrayList<>();
        for (MultiFitPhoto photo : photos) {
            backData.add(photo.getPhoto());
        }
        return backData;
    }

    @Override
    public void onBackPressed() {
        // An open menu page gets the back press first; the exit dialog appears only when no page
        // handles it.
        if (menuManager.handleBack()) return;

        // On confirmation, the result is set before the back navigation finishes the activity;
        // calling super skips this override, so the dialog is not shown a second time.
        showExitDialog(new EmptyDialogHelper(){
            @Override
            public void noOp() {
                setBackData();
                MultiFitActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Picked blur pictures come first, then the photo paths, with repeats skipped; for example,
     * picks [b, a] and photos [a, c] give [b, a, c].
     */
    public ArrayList<String> getBackgroundBlurPictures() {

        ArrayList<String> backgroundPictures = new ArrayList<>();

        for (String picture : mBackgroundBlurPictures) {
            if (!backgroundPictures.contains(picture)) {
                backgroundPictures.add(picture);
            }
        }

        for (MultiFitPhoto photo : photos) {
            if (!backgroundPictures.contains(photo.getPhoto().getData())) {
                backgroundPictures.add(photo.getPhoto().getData());
            }
        }

        return backgroundPictures;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators feed this method: the animated int becomes the bar's top margin, and a
        // negative margin moves the bar up out of view.
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    /**
     * Lets menus check whether a given page is the one currently shown.
     */
    public boolean isShowMenu(MenuPage t) {
        return menuManager.isShowing(t);
    }

    /**
     * Closes the current menu page; the switcher's onPageHide callback then restores the bar when
     * that page had hidden it.
     */
    public void hideMenu() {
        menuManager.hidePage();
    }

    /**
     * The bar is made visible, and the slide from minus its height to zero starts only when the
     * margin is not already zero, so calling this on a shown bar changes nothing else.
     */
    public void showActionBar() {
        mActionBar.setVisibility(View.VISIBLE);

        if (mActionBarLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    public void hideActionBar(boolean overlay) {
        // Overlay mode resets the margin to zero and makes the bar INVISIBLE rather than GONE, so
        // it keeps its space and the content below does not move.
        if (overlay) {
            if (mActionBarLayoutParams.topMargin != 0) {
                mActionBarLayoutParams.topMargin = 0;
                mActionBar.setLayoutParams(mActionBarLayoutParams);
            }

            mActionBar.setVisibility(View.INVISIBLE);
        } else {
            // Non-overlay mode slides the bar up by its own height unless it is already fully up;
            // for example, a 150px bar animates its margin from 0 to -150.
            if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
                hideAnimator.setIntValues(0, -mActionBar.getHeight());
                hideAnimator.start();
            }
        }
    }

    /**
     * Bus events reach these subscribers because isRegisterAppBus returns true; each event is
     * forwarded only if the matching menu has been created.
     */
    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent event) {
        if (multiFitFrameMenu != null) {
            multiFitFrameMenu.onFrameRefresh();
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent event) {
        if (multiFitFitMenu != null) {
            multiFitFitMenu.refreshImageData();
        }
    }

    @Subscribe
    public void onSelectedFrame(FrameHolder frameEvent) {
        if (multiFitFrameMenu != null) {
            multiFitFrameMenu.useFrame(frameEvent.getFrame());
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any action runs, including save and page
        // switching.
        if (!ClickThrottle.isClickAllowed())
            return;

        int id = v.getId();
        if (id == AppResources.IdRes.action_bar_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.action_bar_save) {
            savePic();
        } else if (id == AppResources.IdRes.multi_fit_filter) {
            // Each menu is created on first use and reused afterwards; the filter menu is also set
            // to pager 1 every time it is opened.
            if (multiFitFilterMenu == null) {
                multiFitFilterMenu = new MultiFitFilterMenu(this, multiFitConfigure);
            }
            multiFitFilterMenu.setCurrentPager(1);
            menuManager.setPage(multiFitFilterMenu);
        } else if (id == AppResources.IdRes.multi_fit_fit) {
            if (multiFitFitMenu == null) {
                multiFitFitMenu = new MultiFitFitMenu(this, multiFitConfigure);
            }
            menuManager.setPage(multiFitFitMenu);
        } else if (id == AppResources.IdRes.multi_fit_frame) {
            if (multiFitFrameMenu == null) {
                multiFitFrameMenu = new MultiFitFrameMenu(this, multiFitConfigure);
            }
            menuManager.setPage(multiFitFrameMenu);
        } else if (id == AppResources.IdRes.multi_fit_add) {
            if (multiFitAddMenu == null) {
                multiFitAddMenu = new MultiFitAddMenu(this);
            }
            menuManager.setPage(multiFitAddMenu);
        }
    }

    @Override
    public void onDataChange() {
        // Missing photos are collected first and removed after the loop, so the list is not
        // changed while it is being iterated.
        ArrayList<MultiFitPhoto> deleteMultiFitPhotos = new ArrayList<>();

        for (MultiFitPhoto photo : photos) {
            if (!FileUtils.exists(photo.getPhoto().getData())) {
                deleteMultiFitPhotos.add(photo);
            }
        }

        if (deleteMultiFitPhotos.size() > 0) {
            // If every photo's file is gone, the editor closes instead of showing an empty list.
            if (deleteMultiFitPhotos.size() == photos.size()) {
                finish();
            } else {
                photos.removeAll(deleteMultiFitPhotos);
                multiFitAdapter.setPhotos(photos);
            }
        }

        // The add menu gets the change notice whether or not any photo was removed.
        if (multiFitAddMenu != null) {
            multiFitAddMenu.onDataChange();
        }
    }

    @Override
    protected void onDestroy() {
        PhotoMediaLoader.getInstance().removeListener(this);
        // Pending downloads are cancelled when the editor is destroyed, after the media listener
        // is removed.
        DownloadManager.cancelAll();
        super.onDestroy();
    }

    /**
     * These small hooks let menus ask the adapter to redraw one aspect of every item: frame,
     * border, scale, background or shadow.
     */
    public void refreshFrame() {
        multiFitAdapter.notifyFrameChanged();
    }

    public void refreshBorder() {
        multiFitAdapter.notifyBorderChanged();
    }

    public void refreshScale() {
        multiFitAdapter.notifyScaleChanged();
    }

    public void refreshBackground() {
        multiFitAdapter.notifyBackgroundChanged();
    }

    // 刷新 所有 Bitmap
    public void refreshBitmap() {
        // Reapplies every filter set in the configure to each photo; a filter that is null is
        // skipped, so the photo's earlier state for it is left as it was, and then the adapter
        // redraws the bitmaps.
        for (MultiFitPhoto photo : photos) {
            if (multiFitConfigure.getFilter() != null) {
                photo.setFilter(this, multiFitConfigure.getFilter(), multiFitConfigure.getFilterSetPosition());
            }
            if (multiFitConfigure.getGlitchFilter() != null) {
                photo.setGlitchFilter(this, multiFitConfigure.getGlitchFilter());
            }
            if (multiFitConfigure.getAdjustFilter() != null) {
                photo.setAdjustFilter(this, (AdjustFilter) multiFitConfigure.getAdjustFilter());
            }
        }
        multiFitAdapter.notifyBitmapChanged();
    }

    public void refreshShadow() {
        multiFitAdapter.notifyShadowChanged();
    }

    @Override
    public void onCameraResult(Photo photo) {
        if (multiFitAddMenu != null) {
            multiFitAddMenu.onCameraResult(photo);
        }
    }
}
