/*
 * A photo picker menu for the multi-fit screen combines a grid of the current album's photos, with
 * a camera tile at position 0, and a collapsible album list slid over the grid by animating its
 * bottom margin. Taps add photos to, or remove them from, MultiFitActivity's selection: adding
 * stops at nine, and deletion refuses to remove the last photo. Album and photo lists are queried
 * on BackgroundExecutor and applied on the UI thread. onDataChange reloads everything and
 * reselects an album, then loadAlbumPhoto fills the grid and drops results for an album that is no
 * longer current.
 */
package com.tormero.photoeditor.ui.multifit;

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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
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
import com.tormero.photoeditor.view.recycler.decoration.ColorDividerDecoration;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class MultiFitAddMenu extends MenuPage implements View.OnClickListener,
        PhotoChangeListener {
    private MultiFitActivity mActivity;

    /**
     * Its selected state doubles as the flag for whether the album list is open; onClick reads it
     * to toggle the list.
     */
    private AppCompatTextView tvAlbumName;
    private RecyclerView rvAlbum;
    private RecyclerView rvPhoto;

    private AlbumAdapter albumAdapter;
    private PhotoAddAdapter photoAdapter;

    /**
     * Null until the first onDataChange result reaches the UI thread; the all-photos album (bucket
     * -100) shows this list directly.
     */
    private List<Photo> allPhotos;
    private List<Album> allAlbums;
    private Album currentAlbum;
    /**
     * Last photo list loaded for a real album; left unchanged while the current album is the
     * all-photos one.
     */
    private List<Photo> albumPhotos;

    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;
    /**
     * Layout params of rvAlbum, captured once in initView and reused by every animation frame to
     * set its bottom margin.
     */
    private FrameLayout.LayoutParams layoutParams;

    public MultiFitAddMenu(MultiFitActivity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_fit_add_menu;
    }

    @Override
    public int getHeight() {
        // 40% of the screen height; for example, a 2000 px screen gives an 800 px menu.
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    public void initView() {
        view.findViewById(R.id.album_select_layout).setOnClickListener(this);
        view.findViewById(R.id.menu_close).setOnClickListener(this);
        tvAlbumName = view.findViewById(R.id.album_name);

        // Grid columns: 6 in landscape and 4 in portrait, with 1 dp spacing between cells.
        int spanCount = ScreenUtils.isLandscapeContext(mActivity) ? 6 : 4;
        int space = DensityUtils.dpToPx(mActivity, 1f);

        rvAlbum = view.findViewById(R.id.album_recycler);
        LinearLayoutManager albumManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvAlbum.setLayoutManager(albumManager);
        rvAlbum.addItemDecoration(new ColorDividerDecoration(DensityUtils.dpToPx(mActivity, 1f), ContextCompat.getColor(mActivity, R.color.divider_color), false));
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumListener() {
            @Override
            public int getSelectedPosition() {
                return allPhotos.size();
            }

            @Override
            public void onAlbumSelected(int pos, Album album) {
                // bucket id -101 is the Google Photos entry
                if (album.getBucketId() == -101L) {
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

        rvPhoto = view.findViewById(R.id.photo_recycler);
        GridLayoutManager photoManager = new GridLayoutManager(mActivity, spanCount, GridLayoutManager.VERTICAL, false);
        rvPhoto.setLayoutManager(photoManager);
        rvPhoto.addItemDecoration(new GridSpacingDecoration(space));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.OnPhotoAddListener() {
            @Override
            public int getSelectCount(Photo photo) {
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int pos, Photo photo) {
                // Grid position 0 is the camera tile, and its photo argument is not used.
                if (pos == 0) {
                    mActivity.openCamera();
                } else {
                    add(photo);
                }
            }

            @Override
            public void onDeleteClick(int pos, Photo photo) {
                delete(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        MarginUpdateListener marginUpdateListener = new MarginUpdateListener();

        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(marginUpdateListener);
        showAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list is made visible as the margin starts shrinking, so it is drawn for the
                // whole slide-in.
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(marginUpdateListener);
        hideAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The list is hidden only after the collapse finishes, so it stays drawn while its
                // margin grows.
                rvAlbum.setVisibility(View.GONE);
            }
        });

        // Initial load; it needs the adapters and album label created above.
        onDataChange();
    }

    @Override
    public void show() {
        photoAdapter.refreshChecks();
    }

    @Override
    public void hide() {

    }

    /**
     * Counts occurrences by equals, so a photo added twice reports 2; the adapter receives this
     * through getSelectCount.
     */
    private int getPhotoSize(Photo photo) {
        int size = 0;
        for (Photo p : mActivity.getSelectPhotos()) {
            if (p.equals(photo)) {
                size++;
            }
        }
        return size;
    }

    public void add(Photo photo) {
        // With 9 photos already chosen, a toast formats 9 into max_photo_count_tip and nothing is
        // added.
        if (mActivity.getSelectPhotos().size() >= 9) {
            ToastUtils.showShort(mActivity, String.format(mActivity.getString(R.string.max_photo_count_tip), 9));
            return;
        }
        // Only images that BitmapUtils accepts are added; refreshChecks then redraws the grid's
        // selection state.
        if (BitmapUtils.isValidImage(mActivity, photo.getData())) {
            mActivity.addPhoto(photo);
            photoAdapter.refreshChecks();
        }
    }

    public void delete(Photo photo) {
        // Removing the only selected photo is refused with a toast.
        if (mActivity.getSelectPhotos().size() == 1) {
            ToastUtils.showShort(mActivity, R.string.min_photo_count_tip);
            return;
        }
        // The same image check as in add runs before removal; a photo that fails it is neither
        // removed nor redrawn.
        if (BitmapUtils.isValidImage(mActivity, photo.getData())) {
            mActivity.deletePhoto(photo);
            photoAdapter.refreshChecks();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_select_layout) {
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == R.id.menu_close) {
            mActivity.hideMenu();
        }
    }

    @Override
    public void onDataChange() {
        // Both queries run off the UI thread, and only the resulting lists are handed back.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = PhotoEditorManager.getRepository().getAllPhotos();
                final List<Album> albums = PhotoEditorManager.getRepository().getAlbums();
                // The fields are written and read here on the UI thread only.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allPhotos = photos;
                        allAlbums = albums;
                        // The previous album survives a reload only if the new list still contains
                        // it by equals; otherwise the first album is taken, and with no albums the
                        // label and grid are cleared.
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
     * Shared by both animators: each frame writes the animated int into rvAlbum's bottom margin
     * and reapplies the params so a new layout pass picks it up.
     */
    private class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (int) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }

    private void showAlbum() {
        // Cancelling the collapse fires its end callback, which sets GONE, before the start
        // callback sets VISIBLE again; the margin then runs from the grid height to 0, for example
        // 600 to 0 px over 100 ms.
        hideAlbumAnimator.cancel();
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    private void hideAlbum() {
        // Collapses by growing the margin from 0 to the grid height; the list is set GONE when
        // this finishes.
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    public void showAlbum(Album album) {
        // The list collapses even when the same album is tapped again; the identity check then
        // skips the reload and the scroll.
        hideAlbum();
        if (currentAlbum == album) {
            return;
        }
        currentAlbum = album;
        loadAlbumPhoto();
        // The new album's grid starts at the top rather than at the old scroll offset.
        rvPhoto.scrollToPosition(0);
    }

    private void loadAlbumPhoto() {
        // Snapshot of the album this load is for, compared with currentAlbum when the result
        // arrives.
        final Album album = currentAlbum;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket id -100 is the "all photos" album, which uses allPhotos rather than a
                // second query.
                final List<Photo> photos = album != null && album.getBucketId() != -100L
                        ? PhotoEditorManager.getRepository().getPhotosByAlbum(album) : null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load for an album that is no longer current is dropped.
                        if (currentAlbum != album) {
                            return;
                        }
                        // For the all-photos album photos is null, so albumPhotos keeps its
                        // earlier value and allPhotos is shown instead.
                        if (photos != null) {
                            albumPhotos = photos;
                        }
                        // currentAlbum is set non-null by showAlbum or onDataChange before this load is queued.
                        tvAlbumName.setText(currentAlbum.getBucketDisplayName());
                        photoAdapter.setPhotos(currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    public void onCameraResult(Photo photo) {
        // A camera shot goes through the same nine-photo cap and image check as a grid tap.
        add(photo);
    }

    public void onGoogleGalleryResult(String path) {
        // Only paths already present in allPhotos can be added; any other path shows
        // photo_not_found.
        Photo photo = PhotoPaths.findPhoto(allPhotos, path);
        if (photo != null) {
            add(photo);
        } else {
            ToastUtils.showShort(mActivity, R.string.photo_not_found);
        }
    }
}
