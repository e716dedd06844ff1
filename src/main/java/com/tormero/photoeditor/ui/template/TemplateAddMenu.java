/*
 * Shows the device's albums and photos in a bottom menu so the user can add photos to a template
 * or replace one. Albums and photos are loaded on the background executor and applied on the UI
 * thread, where a stale-result check discards a load for an album that is no longer current. The
 * album list opens and closes by animating its bottom margin, and its open state is kept in the
 * album name's selected flag. Grid taps, camera results and external picker results all route to
 * add or replace according to the adapter mode, and add and replace each check the image path
 * first.
 */
package com.tormero.photoeditor.ui.template;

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
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.adapter.AlbumAdapter;
import com.tormero.photoeditor.adapter.PhotoAddAdapter;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.recycler.decoration.ColorDividerDecoration;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

import java.util.List;

public class TemplateAddMenu extends MenuPage implements View.OnClickListener, PhotoChangeListener {
    private TemplateActivity mActivity;
    private TemplateViewGroup mTemplateViewGroup;
    private AppCompatTextView tvAlbumName;
    private RecyclerView rvAlbum;
    private RecyclerView rvPhoto;
    private AlbumAdapter albumAdapter;
    private PhotoAddAdapter photoAdapter;
    private List<Album> allAlbums;
    private List<Photo> allPhotos;
    private List<Photo> albumPhotos;
    private Album currentAlbum;
    private FrameLayout.LayoutParams layoutParams;
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;

    public TemplateAddMenu(TemplateActivity activity, TemplateViewGroup viewGroup) {
        super(activity);
        mActivity = activity;
        mTemplateViewGroup = viewGroup;
        initView();
    }

    @Override
    public int getHeight() {
        // The menu height is 40% of the screen height, truncated; a 2000 px screen gives 800 px.
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_template_add_menu;
    }

    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.album_toggle).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.back_button).setOnClickListener(this);
        tvAlbumName = view.findViewById(AppResources.IdRes.album_name);
        // The photo grid uses 4 columns, or 6 in landscape.
        int spanCount = 4;
        if (ScreenUtils.isLandscapeContext(mActivity)) {
            spanCount = 6;
        }
        int space = DensityUtils.dpToPx(mActivity, 1.0F);
        rvAlbum = view.findViewById(AppResources.IdRes.album_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvAlbum.setLayoutManager(manager);
        rvAlbum.addItemDecoration(new ColorDividerDecoration(DensityUtils.dpToPx(mActivity, 1.0F), ContextCompat.getColor(mActivity, AppResources.ColorRes.divider), false));
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumListener() {
            @Override
            public void onAlbumSelected(int position, Album album) {
                // Special album entry that opens the external photo picker
                if (album.getBucketId() == -101L) {
                    PhotoIntents.pickFromGooglePhotos(mActivity);
                    // Closes the album list once the external picker has been launched.
                    hideAlbum();
                } else {
                    showAlbum(album);
                }
            }
            @Override
            public Photo getPhoto() {
                return allPhotos.get(0);
            }
            @Override
            public int getSelectedPosition() {
                return allPhotos.size();
            }
        });
        rvAlbum.setAdapter(albumAdapter);

        rvPhoto = view.findViewById(AppResources.IdRes.photo_recycler_view);
        GridLayoutManager photoManager = new GridLayoutManager(mActivity, spanCount, RecyclerView.VERTICAL, false);
        rvPhoto.setLayoutManager(photoManager);
        rvPhoto.addItemDecoration(new GridSpacingDecoration(space));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.OnPhotoAddListener() {
            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Position 0 is treated as the camera cell, and the photo argument is ignored
                // there. Other taps add the photo when the adapter mode is 2 and replace
                // otherwise.
                if (position == 0) {
                    mActivity.openCamera();
                } else {
                    if (photoAdapter.getMode() == 2) {
                        add(photo);
                    } else {
                        replace(photo);
                    }
                }
            }
            @Override
            public void onDeleteClick(int position, Photo photo) {
            }
            @Override
            public int getSelectCount(Photo photo) {
                return getPhotoSize(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        // Both animators drive the album list's bottom margin through these shared params; the
        // same object is mutated and reapplied on each frame.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        BottomMarginUpdater updater = new BottomMarginUpdater();

        // The start and end values are set by showAlbum and hideAlbum just before each start,
        // because the distance depends on the photo grid's current height.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(updater);
        showAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the list can be seen while its margin goes from the
                // grid height down to 0.
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(updater);
        hideAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to GONE only after the margin has reached the grid height.
                rvAlbum.setVisibility(View.GONE);
            }
        });

        // This is the first load of albums and photos. It runs in the background, so allPhotos and
        // allAlbums stay null until the posted UI task assigns them.
        onDataChange();
    }

    /**
     * Counts matches by equals against the activity's selected photos. A photo placed twice in the
     * template yields 2, and an unselected one yields 0.
     */
    private int getPhotoSize(Photo photo) {
        int count = 0;
        List<Photo> photos = mActivity.getSelectPhotos();
        for (Photo selectPhoto : photos) {
            if (selectPhoto.equals(photo)) {
                count++;
            }
        }
        return count;
    }

    private void showAlbum() {
        // A running close is stopped first so that the two animators do not both drive the margin.
        // The open state lives in the album name's selected flag, which onClick reads.
        hideAlbumAnimator.cancel();
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    private void hideAlbum() {
        // Animates the margin from 0 to the grid height, so a 600 px grid gives 0 to 600; the list
        // becomes GONE when this ends.
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.album_toggle) {
            // The album name's selected state doubles as the open or closed flag of the album
            // list.
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == AppResources.IdRes.back_button) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
        photoAdapter.refreshChecks();
        // In mode 2, the mode whose taps add photos, setAddCurrentTemplateView is called on the
        // template view group each time the menu is shown.
        if (photoAdapter.getMode() == 2) {
            mTemplateViewGroup.setAddCurrentTemplateView();
        }
    }

    public void setOpenType(int openType) {
        // The mode decides whether taps, camera results and picker results add (mode 2) or replace
        // (any other value).
        photoAdapter.setMode(openType);
    }

    @Override
    public void onDataChange() {
        // Repository reads run on the background executor. The results are assigned to fields only
        // inside runOnUiThread, so field access stays on the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = PhotoEditorManager.getRepository().getAllPhotos();
                final List<Album> albums = PhotoEditorManager.getRepository().getAlbums();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allPhotos = photos;
                        allAlbums = albums;
                        if (currentAlbum != null) {
                            // A previously chosen album survives a reload only if the new list
                            // still contains it by equals; otherwise the first album is chosen.
                            // With no albums at all, the name is cleared and the grid is emptied.
                            if (!allAlbums.contains(currentAlbum)) {
                                currentAlbum = null;
                            }
                        }
                        if (currentAlbum == null) {
                            if (allAlbums.size() > 0) {
                                currentAlbum = allAlbums.get(0);
                            }
                        }
                        albumAdapter.setAlbums(allAlbums);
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

    public void showAlbum(Album album) {
        // The list is closed even when the same album is tapped again. In that case, compared by
        // reference, the method returns without reloading or scrolling.
        hideAlbum();
        if (currentAlbum == album) {
            return;
        }
        currentAlbum = album;
        loadAlbumPhoto();
        rvPhoto.scrollToPosition(0);
    }

    private void loadAlbumPhoto() {
        // currentAlbum is captured here on the UI thread; showAlbum or onDataChange assigns it
        // before posting this task.
        final Album album = currentAlbum;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Photo> byAlbum = null;
                // Bucket id -100L is not queried; that entry shows allPhotos instead of a
                // per-album list.
                if (album != null && (album.getBucketId() != -100L)) {
                    byAlbum = PhotoEditorManager.getRepository().getPhotosByAlbum(album);
                }
                final List<Photo> photos = byAlbum;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if another album was chosen while this query ran, so a
                        // slow query cannot overwrite a newer selection.
                        if (album == null || currentAlbum != album) {
                            return;
                        }
                        // albumPhotos is left unchanged for the -100L entry, which displays
                        // allPhotos directly.
                        if (album.getBucketId() != -100L) {
                            albumPhotos = photos;
                        }
                        tvAlbumName.setText(album.getBucketDisplayName());
                        photoAdapter.setPhotos(album.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    public void replace(Photo photo) {
        String path = photo.getData();
        // A photo whose path fails the image check is ignored with no message. On success the
        // grid's checks are refreshed so the selection counts match the template.
        if (BitmapUtils.isValidImage(mActivity, path)) {
            TemplatePhoto templatePhoto = new TemplatePhoto(mActivity, photo);
            mTemplateViewGroup.replacePhoto(templatePhoto);
            photoAdapter.refreshChecks();
        }
    }

    public void add(Photo photo) {
        String path = photo.getData();
        if (BitmapUtils.isValidImage(mActivity, path)) {
            TemplatePhoto templatePhoto = new TemplatePhoto(mActivity, photo);
            // Works like replace, except that the new TemplatePhoto is added through addPhoto
            // rather than substituted.
            mTemplateViewGroup.addPhoto(templatePhoto);
            photoAdapter.refreshChecks();
        }
    }

    private class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame writes the animated value into the shared params and reapplies them,
            // which requests a new layout of the album list.
            int margin = (Integer) animation.getAnimatedValue();
            layoutParams.bottomMargin = margin;
            rvAlbum.setLayoutParams(layoutParams);
        }
    }

    public void onCameraResult(Photo photo) {
        // Camera results follow the same add-or-replace rule as grid taps, including the image
        // validity check inside add and replace.
        if (photoAdapter.getMode() == 2) {
            add(photo);
        } else {
            replace(photo);
        }
    }
    
    public void onGoogleGalleryResult(String imagePath) {
        // Find the picked photo among the loaded photos
        Photo photo = PhotoPaths.findPhoto(allPhotos, imagePath);
        if (photo != null) {
            if (photoAdapter.getMode() == 2) {
                add(photo);
            } else {
                replace(photo);
            }
        } else {
            ToastUtils.showShort(mActivity, AppResources.StringRes.image_not_found);
        }
    }
}
