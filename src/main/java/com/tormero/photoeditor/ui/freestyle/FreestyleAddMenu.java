/*
 * Runs a bottom menu page where the user browses device albums and adds, replaces or removes
 * photos in the freestyle collage. Album and photo lists are read from the repository on a
 * background executor and then applied on the UI thread. The photo grid routes each tap by the
 * adapter's mode: mode 0 adds and any other mode replaces. The album list slides over the grid by
 * animating its bottom margin. The check counts shown in the grid are derived from the activity's
 * current selection.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AnimatorCallbackAdapter;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.AlbumAdapter;
import com.tormero.photoeditor.adapter.PhotoAddAdapter;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.PhotoEditState;
import com.tormero.photoeditor.view.recycler.decoration.ColorDividerDecoration;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class FreestyleAddMenu extends MenuPage implements View.OnClickListener, PhotoChangeListener {

    private FreestyleActivity mActivity;

    private AppCompatTextView tvAlbumName;

    private FrameLayout.LayoutParams layoutParams;

    private RecyclerView rvAlbum, rvPhoto;

    /**
     * Both animators share one LayoutMarginUpdater and are created with no values; showAlbum and
     * hideAlbum set the start and end margins just before each start.
     */
    private ValueAnimator hideAlbumAnimator, showAlbumAnimator;

    private AlbumAdapter albumAdapter;
    private PhotoAddAdapter photoAdapter;

    /**
     * allAlbums and allPhotos are replaced as whole lists on every onDataChange; albumPhotos holds
     * only the last list queried for a specific album.
     */
    private List<Album> allAlbums;
    private List<Photo> allPhotos, albumPhotos;

    /**
     * Compared by identity in showAlbum and loadAlbumPhoto, but matched with equals
     * (List.contains) in onDataChange.
     */
    private Album currentAlbum;

    private FreeStyleView freeStyleView;

    public FreestyleAddMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.mActivity = activity;
        this.freeStyleView = freeStyleView;

        initView();
    }

    /**
     * Ignored while the view is still loading a photo. Adding is refused once 9 photos are
     * selected, and the toast's format string receives 9. A photo that fails
     * BitmapUtils.isImageValid is skipped with no message.
     */
    public void add(Photo photo) {
        if (freeStyleView.isLoadingPhoto()) {
            return;
        }

        List<Photo> photos = mActivity.getSelectPhotos();
        if (photos.size() >= 9) {
            ToastUtils.showShort(mActivity, String.format(mActivity.getString(AppResources.StringRes.max_photo_count_tip),
                    9));
            return;
        }

        if (BitmapUtils.isImageValid(mActivity, photo.getData())) {
            freeStyleView.addPhoto(new PhotoEditState(mActivity, photo));
            photoAdapter.refreshChecks();
        }
    }

    /**
     * Refuses to remove a photo when exactly one is selected. The PhotoEditState built here is a
     * new object wrapping the tapped photo.
     */
    public void delete(Photo photo) {
        if (freeStyleView.isLoadingPhoto()) {
            return;
        }

        if (mActivity.getSelectPhotos().size() == 1) {
            ToastUtils.showShort(mActivity, AppResources.StringRes.min_photo_count_tip);
            return;
        }

        freeStyleView.deletePhoto(new PhotoEditState(mActivity, photo));
        photoAdapter.refreshChecks();
    }

    /**
     * The page takes 40% of the screen height; for example, a 2000 px screen gives (int)(2000 *
     * 0.4f) = 800 px.
     */
    @Override
    public int getHeight() {
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_freestyle_add_menu;
    }

    @Override
    public void hide() {
    }

    /**
     * Runs from the constructor and reads the inherited view field. The grid uses 6 columns in
     * landscape and 4 in portrait.
     */
    @Override
    public void initView() {
        View imageFromPhoneLayout = view.findViewById(AppResources.IdRes.album_select_layout);

        imageFromPhoneLayout.setOnClickListener(this);

        view.findViewById(AppResources.IdRes.menu_close).setOnClickListener(this);

        tvAlbumName = view.findViewById(AppResources.IdRes.album_name);

        int columnCount;
        if (ScreenUtils.isLandscapeContext(mActivity)) {
            columnCount = 6;
        } else {
            columnCount = 4;
        }

        final int photoSpace = DensityUtils.dpToPx(mActivity, 1.0f);

        // album
        rvAlbum = view.findViewById(AppResources.IdRes.album_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvAlbum.setLayoutManager(layoutManager);
        rvAlbum.addItemDecoration(new ColorDividerDecoration(DensityUtils.dpToPx(mActivity, 1.0f),
                ContextCompat.getColor(mActivity, AppResources.ColorRes.divider_color), false));
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumListener() {
            @Override
            public int getSelectedPosition() {
                return allPhotos.size();
            }

            @Override
            public void onAlbumSelected(int position, Album album) {
                // The entry with bucket id -101 is not a device album: it starts the Google Photos
                // picker and closes the album list without changing currentAlbum.
                if (album.getBucketId() == -101) {
                    PhotoIntents.pickFromGooglePhotos(mActivity);
                    hideAlbum();
                } else {
                    showAlbum(album);
                }
            }

            @Override
            public Photo getPhoto() {
                return allPhotos.get(0);
            }
        });
        rvAlbum.setAdapter(albumAdapter);

        // photo
        rvPhoto = view.findViewById(AppResources.IdRes.photo_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, columnCount, RecyclerView.VERTICAL,
                false);
        rvPhoto.setLayoutManager(gridLayoutManager);
        rvPhoto.addItemDecoration(new GridSpacingDecoration(photoSpace));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.OnPhotoAddListener() {
            @Override
            public int getSelectCount(Photo photo) {
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Position 0 of the photo grid is the camera tile, so real photos start at
                // position 1.
                if (position == 0) {
                    mActivity.openCamera();
                } else {
                    if (photoAdapter.getMode() == 0) {
                        add(photo);
                    } else {
                        replace(photo);
                    }
                }
            }

            @Override
            public void onDeleteClick(int position, Photo photo) {
                delete(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        // This params object is captured once and mutated on every animation frame by
        // LayoutMarginUpdater.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();

        LayoutMarginUpdater layoutMarginUpdater = new LayoutMarginUpdater();

        // The show animator makes the list visible when it starts. The hide animator makes it GONE
        // only when it ends, so the list stays on screen while it slides out.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(layoutMarginUpdater);
        showAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(layoutMarginUpdater);
        hideAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rvAlbum.setVisibility(View.GONE);
            }
        });

        // Starts the first asynchronous load; until it finishes, allPhotos and allAlbums are null.
        onDataChange();
    }

    /**
     * A photo from the camera follows the same add-or-replace routing as a tap in the grid.
     */
    public void onCameraResult(Photo photoPath) {
        if (photoAdapter.getMode() == 0) {
            add(photoPath);
        } else {
            replace(photoPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.album_select_layout) {
            // The album name's selected state doubles as the flag for whether the album list is
            // open.
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == AppResources.IdRes.menu_close) {
            mActivity.hideMenu();
        }
    }

    @Override
    public void onDataChange() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = PhotoEditorManager.getRepository().getAllPhotos();
                final List<Album> albums = PhotoEditorManager.getRepository().getAlbums();

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allPhotos = photos;
                        allAlbums = albums;

                        if (currentAlbum != null && !allAlbums.contains(currentAlbum)) {
                            currentAlbum = null;
                        }

                        if (currentAlbum == null && allAlbums.size() > 0) {
                            currentAlbum = allAlbums.get(0);
                        }

                        albumAdapter.setAlbums(allAlbums);

                        if (currentAlbum == null) {
                            tvAlbumName.setText("");
                            photoAdapter.setPhotos(null);
                        } else {
                            loadAlbumPhoto();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only finds paths among the photos already loaded into allPhotos; any other path shows a "not
     * found" toast.
     */
    public void onGoogleGalleryResult(String path) {
        Photo photo = PhotoPaths.findPhoto(allPhotos, path);
        if (photo != null) {
            if (photoAdapter.getMode() == 0) {
                add(photo);
            } else {
                replace(photo);
            }
        } else {
            ToastUtils.showShort(mActivity, AppResources.StringRes.photo_not_found);
        }
    }

    /**
     * Unlike add, there is no count limit, because a replace keeps the number of selected photos
     * the same.
     */
    public void replace(Photo photo) {
        if (freeStyleView.isLoadingPhoto()) {
            return;
        }

        if (BitmapUtils.isImageValid(mActivity, photo.getData())) {
            freeStyleView.replacePhoto(new PhotoEditState(mActivity, photo));
            photoAdapter.refreshChecks();
        }
    }

    /**
     * Mode 0 makes grid taps and picker results add photos; any other value makes them replace
     * photos.
     */
    public void setOpenType(int openType) {
        photoAdapter.setMode(openType);
    }

    /**
     * The selection may have changed while the menu was hidden, so the check marks are recounted
     * each time it is shown.
     */
    @Override
    public void show() {
        photoAdapter.refreshChecks();
    }

    /**
     * Always closes the album list. Picking the album already shown keeps its photos and scroll
     * position.
     */
    public void showAlbum(Album album) {
        hideAlbum();

        if (currentAlbum == album) {
            return;
        }

        currentAlbum = album;
        loadAlbumPhoto();
        rvPhoto.scrollToPosition(0);
    }

    private void hideAlbum() {
        // The margin runs from 0 to the grid's height, which pushes the album list down out of
        // view.
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    private void loadAlbumPhoto() {
        // The album is captured before the background query. If the user switches album before the
        // result arrives, the UI callback sees a different currentAlbum and drops the result.
        final Album album = currentAlbum;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket id -100 stands for the album of all photos
                final List<Photo> photos = album != null && album.getBucketId() != -100
                        ? PhotoEditorManager.getRepository().getPhotosByAlbum(album) : null;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentAlbum != album) {
                            return;
                        }
                        if (photos != null) {
                            albumPhotos = photos;
                        }

                        tvAlbumName.setText(currentAlbum.getBucketDisplayName());

                        photoAdapter.setPhotos(currentAlbum.getBucketId() == -100 ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbum() {
        // Cancelling still fires the hide listener's end callback, which sets GONE. That is why
        // the cancel runs before start, so the show animator's start callback can set VISIBLE
        // afterwards.
        hideAlbumAnimator.cancel();
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    /**
     * Counts how many times the photo appears in the selection by equals; a photo added twice
     * yields 2.
     */
    private int getPhotoSize(Photo photo) {

        int photoSize = 0;

        for (Photo existPhoto : mActivity.getSelectPhotos()) {
            if (existPhoto.equals(photo)) {
                photoSize++;
            }
        }

        return photoSize;
    }

    /**
     * Each frame writes the animated value into bottomMargin. Setting the params again on rvAlbum
     * makes the new margin take effect.
     */
    private class LayoutMarginUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (int) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }

    }
}
