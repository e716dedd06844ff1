/*
 * Bottom menu page for the collage screen that lets the user pick device photos to add to, remove
 * from or replace in a CollageView. Album and photo lists are read on BackgroundExecutor and
 * handed back to the UI thread: onDataChange fills the album list and chooses a current album,
 * then loadAlbumPhoto fills the photo grid. The album list slides over the photo grid by animating
 * its bottom margin between the grid's height and zero. Grid taps, camera results and external
 * picker results all follow the adapter mode that setOpenType sets: mode 0 adds, any other mode
 * replaces.
 */
package com.tormero.photoeditor.ui.collage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.AlbumAdapter;
import com.tormero.photoeditor.adapter.PhotoAddAdapter;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.recycler.decoration.ColorDividerDecoration;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class CollageAddMenu extends MenuPage implements View.OnClickListener, PhotoChangeListener {

    /**
     * Every photo from the repository, refreshed by onDataChange; shown as-is when the current
     * album is the all-photos album, and searched by onGoogleGalleryResult.
     */
    private List<Photo> allPhotos;
    private List<Album> allAlbums;
    /**
     * Photos of the current album as last loaded by loadAlbumPhoto; stays null for the all-photos
     * album, because that album is served from allPhotos.
     */
    private List<Photo> albumPhotos;


    /**
     * Album whose photos the grid shows; the UI callbacks compare it by reference to drop stale
     * loads, and onDataChange falls back to the first album when it is no longer in the list.
     */
    private Album currentAlbum;
    private CollageActivity mActivity;
    private CollageView collageView;

    private RecyclerView rvAlbum;
    private RecyclerView rvPhoto;

    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;

    /**
     * Layout params of rvAlbum, shared with BottomMarginListener so every animation frame writes
     * the bottom margin into the same object.
     */
    private FrameLayout.LayoutParams layoutParams;

    private AppCompatTextView tvAlbumName;
    private PhotoAddAdapter photoAdapter;
    private AlbumAdapter albumAdapter;

    public CollageAddMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.mActivity = activity;
        this.collageView = collageView;
        initView();
    }

    /**
     * Counts the entries of the activity's selected list that equal photo, so a photo used in
     * several cells reports more than one; e.g. a photo present twice among three selections gives
     * 2.
     */
    private int getPhotoSize(Photo photo) {
        int size = 0;
        List<Photo> selectPhotos = mActivity.getSelectPhotos();
        for (Photo selectPhoto : selectPhotos) {
            if (selectPhoto.equals(photo)) {
                size++;
            }
        }
        return size;
    }

    /**
     * Animates the album list's bottom margin from 0 up to the grid's height; the end listener
     * then sets the list GONE. The title's selected state is the flag onClick reads to toggle.
     */
    private void hideAlbum() {
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    /**
     * Loads the current album's photos off the UI thread and applies them on the UI thread,
     * replacing albumPhotos and the title.
     */
    private void loadAlbumPhoto() {
        final Album album = currentAlbum;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The all-photos album reuses the cached allPhotos instead of querying again. The
                // album is taken when this is called and used in the UI callback without a null
                // check, so currentAlbum must be set before this runs, as showAlbum(Album) does.
                List<Photo> photos = null;
                if (album != null) {
                    // -100 表示“全部图片”相册
                    if (album.getBucketId() != -100L) {
                        photos = PhotoEditorManager.getRepository().getPhotosByAlbum(album);
                    }
                }
                final List<Photo> loaded = photos;
                // 返回主线程,进行加载!
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reference check: if another album was chosen while this load ran, that
                        // album's own load updates the grid, so this stale result is discarded.
                        if (album != currentAlbum) {
                            return;
                        }
                        albumPhotos = loaded;
                        tvAlbumName.setText(album.getBucketDisplayName());
                        photoAdapter.setPhotos(album.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    /**
     * Cancels a running hide first so both animators do not write the margin at once, then moves
     * the margin from the grid's height down to 0; the start listener makes the list visible.
     */
    private void showAlbum() {
        hideAlbumAnimator.cancel();
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    /**
     * 加入协拼
     */
    public void add(Photo photo) {
        // While the collage view is still loading a photo, the tap is dropped rather than queued.
        if (collageView.isLoadingPhoto()) {
            return;
        }
        // At most 18 photos: with 17 selected one more may be added, with 18 a tip formatted with
        // 18 is shown instead.
        boolean canMultiPick = mActivity.getSelectPhotos().size() < 18;
        if (!canMultiPick) {
            ToastUtils.showShort(mActivity, String.format(mActivity.getString(R.string.collage_max_photos_tip), 18));
            return;
        }

        // Invalid image data is ignored without a message; refreshChecks runs after the view call
        // so the grid's counts follow getSelectPhotos.
        if (BitmapUtils.isImageValid(mActivity, photo.getData())) {
            CollagePhoto collagePhoto = new CollagePhoto(mActivity, photo);
            collageView.addPhoto(collagePhoto);
            photoAdapter.refreshChecks();
        }
    }

    /**
     * 删除协拼
     */
    public void delete(Photo photo) {
        if (collageView.isLoadingPhoto()) {
            return;
        }
        // At least one photo must stay: with exactly one selected a tip is shown and nothing is
        // removed.
        boolean canMultiPick = mActivity.getSelectPhotos().size() == 1;
        if (canMultiPick) {
            ToastUtils.showShort(mActivity, mActivity.getString(R.string.collage_min_photos_tip));
            return;
        }
        if (BitmapUtils.isImageValid(mActivity, photo.getData())) {
            CollagePhoto collagePhoto = new CollagePhoto(mActivity, photo);
            collageView.deletePhoto(collagePhoto);
            photoAdapter.refreshChecks();
        }
    }

    @Override
    public int getHeight() {
        // The menu takes 40% of the screen height, e.g. 800 px on a 2000 px tall screen.
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_collage_add_menu;
    }

    @Override
    public void hide() {
        // Re-enables the cell swapping that show() turns off while the menu is open, then redraws.
        collageView.setSwapEnabled(true);
        collageView.invalidate();
    }

    @Override
    public void initView() {
        View albumControl = view.findViewById(R.id.album_title_layout);
        albumControl.setOnClickListener(this);
        view.findViewById(R.id.collage_add_close).setOnClickListener(this);

        tvAlbumName = (AppCompatTextView) view.findViewById(R.id.album_name);


        // Value passed as the grid's span count, so it sets the number of columns: 6 in landscape,
        // 4 otherwise.
        int ROW_COUNT = 0;
        if (ScreenUtils.isLandscapeContext(mActivity)) {
            ROW_COUNT = 6;
        } else {
            ROW_COUNT = 4;
        }
        int MARGIN = DensityUtils.dpToPx(mActivity, 1.0F);

        rvAlbum = (RecyclerView) view.findViewById(R.id.album_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvAlbum.setLayoutManager(layoutManager);
        rvAlbum.addItemDecoration(new ColorDividerDecoration(DensityUtils.dpToPx(mActivity, 1.0F),
                ContextCompat.getColor(mActivity, R.color.album_divider), false));


        // Album taps either launch the external picker for the -101 entry and close the list, or
        // switch the grid to the chosen album.
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumListener() {
            @Override
            public int getSelectedPosition() {
                return allPhotos.size();
            }

            @Override
            public void onAlbumSelected(int position, Album album) {
                // -101 表示 Google 相册入口
                if (album.getBucketId() == -101L) {
                    PhotoIntents.pickFromGooglePhotos((Activity) mActivity);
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

        rvPhoto = (RecyclerView) view.findViewById(R.id.photo_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, ROW_COUNT, RecyclerView.VERTICAL, false);
        rvPhoto.setLayoutManager(gridLayoutManager);
        rvPhoto.addItemDecoration(new GridSpacingDecoration(MARGIN));

        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.OnPhotoAddListener() {

            @Override
            public int getSelectCount(Photo photo) {
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Position 0 of the grid is the camera entry, so it opens the camera instead of
                // passing a photo on.
                if (position == 0) {
                    mActivity.openCamera();
                    return;
                }
                // Mode 0 adds the photo as a new cell; any other mode replaces the photo in the
                // collage's current cell.
                if (photoAdapter.getMode() == 0) {
                    add(photo);
                } else {
                    replace(photo);
                }
            }

            @Override
            public void onDeleteClick(int position, Photo photo) {
                delete(photo);
            }

        });
        rvPhoto.setAdapter(photoAdapter);

        // The cast requires the album list to sit in a FrameLayout; both animators share one
        // BottomMarginListener that writes into these params.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        BottomMarginListener bottomMarginListener = new BottomMarginListener();
        // Created without values; showAlbum and hideAlbum set the range from rvPhoto's height at
        // start time, when the view has been laid out.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(bottomMarginListener);
        showAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });
        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(bottomMarginListener);
        hideAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rvAlbum.setVisibility(View.GONE);
            }
        });

        // Runs the first album and photo load only after both adapters exist, since the UI
        // callback of onDataChange uses them.
        onDataChange();
    }

    public void onCameraResult(Photo photo) {
        // Camera results follow the same mode rule as grid taps.
        if (photoAdapter.getMode() == 0) {
            add(photo);
        } else {
            replace(photo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_title_layout) {
            // Toggles the album list using the title's selected state, which showAlbum sets true
            // and hideAlbum sets false.
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == R.id.collage_add_close) {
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
                        if (currentAlbum == null) {
                            if (allAlbums.size() > 0) {
                                currentAlbum = allAlbums.get(0);
                            }
                        }
                        albumAdapter.setAlbums(allAlbums);
                        //  从相册获取图片!
                        if (currentAlbum != null) {
                            loadAlbumPhoto();
                        } else {
                            tvAlbumName.setText("");
                            photoAdapter.setPhotos(null);
                        }
                    }
                });
            }
        });
    }

    public void onGoogleGalleryResult(String originPath) {
        // The picked path is looked up among allPhotos, so only a photo the repository already
        // lists can be used; otherwise a not-found tip is shown.
        Photo findPhoto = PhotoPaths.findPhoto(allPhotos, originPath);
        if (findPhoto != null) {
            if (photoAdapter.getMode() == 0) {
                add(findPhoto);
            } else {
                replace(findPhoto);
            }
        } else {
            ToastUtils.showShort(mActivity, R.string.photo_not_found);
        }
    }

    public void replace(Photo photo) {
        if (collageView.isLoadingPhoto()) {
            return;
        }
        // Replacing needs a target cell: with no current layout in the collage view a tip asks the
        // user to select one.
        if (collageView.getCurrentLayout() == null) {
            ToastUtils.showShort(mActivity, R.string.collage_select_cell_tip);
            return;
        }
        if (BitmapUtils.isImageValid(mActivity, photo.getData())) {
            CollagePhoto collagePhoto = new CollagePhoto(mActivity, photo);
            collageView.replacePhoto(collagePhoto);
            photoAdapter.refreshChecks();
        }
    }

    public void setOpenType(int openType) {
        // openType becomes the adapter mode read by onPhotoClick, onCameraResult and
        // onGoogleGalleryResult: 0 adds, other values replace.
        photoAdapter.setMode(openType);
    }

    @Override
    public void show() {
        // Turns cell swapping off while the menu is open and refreshes the check counts, since the
        // selection may have changed while it was hidden; in add mode it also calls
        // setAddCurrentLayout on the collage view.
        collageView.setSwapEnabled(false);
        collageView.invalidate();

        photoAdapter.refreshChecks();
        if (photoAdapter.getMode() == 0) {
            collageView.setAddCurrentLayout();
        }
    }

    public void showAlbum(Album album) {
        // The list is hidden first in every case, so choosing the album already shown just closes
        // it; a different album becomes current, loads in the background and the grid scrolls back
        // to the top.
        hideAlbum();
        if (currentAlbum == album) {
            return;
        } else {
            currentAlbum = album;
            loadAlbumPhoto();
            rvPhoto.scrollToPosition(0);
        }
    }

    /**
     * Applies each animated value as the album list's bottom margin, moving the list between
     * hidden (margin equal to the grid height) and shown (margin 0).
     */
    private class BottomMarginListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }

    }

}
