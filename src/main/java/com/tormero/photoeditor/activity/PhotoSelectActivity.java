/*
 * Runs a photo picker screen: a grid of the current album's photos, a sliding album list, and a
 * bottom tray of selected photos that can be reordered by dragging. Photos and albums are read
 * from PhotoEditorManager's repository on a background executor and applied on the UI thread,
 * where the grid, album list and selection are refreshed together. Every change to the
 * SelectedPhotoList calls back into onSelectSizeChanged, which updates the counter, the Next
 * button and both adapters. With a cap of one, a tapped photo goes straight to the select
 * listener; otherwise photos pile up in the tray until Next sends them. bindView must finish
 * before onDataChange runs, and the media-loader listener it registers is removed in onDestroy.
 */
package com.tormero.photoeditor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lb.library.AnimatorCallbackAdapter;
import com.lb.library.ClickThrottle;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.adapter.AlbumAdapter;
import com.tormero.photoeditor.adapter.PhotoAdapter;
import com.tormero.photoeditor.adapter.PhotoSelectAdapter;
import com.tormero.photoeditor.adapter.SelectedPhotoList;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IPhotoSelectListener;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepositoryImpl;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.ui.PreviewPager;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.view.recycler.FastScrollRecyclerView;
import com.tormero.photoeditor.view.recycler.decoration.BottomSpacingDecoration;
import com.tormero.photoeditor.view.recycler.decoration.ColorDividerDecoration;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.tormero.photoeditor.view.recycler.drag.DragCallback;
import com.tormero.photoeditor.view.recycler.drag.DragTouchCallback;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoList.SelectSizeListener, PhotoChangeListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back in bindView, so the selection and
     * album survive recreation.
     */
    private static final String KEY_SELECT_PHOTOS = "key_select_photos";
    private static final String KEY_CURRENT_ALBUM = "key_current_album";
    private PreviewPager previewPager;
    private PhotoSelectAdapter mPhotoSelectAdapter;
    private TextView tvSelectSize;
    private TextView btnNext;
    private View layoutSelect;
    private SelectedPhotoList photoSelector;
    private TextView tvAlbumName;
    private View emptyView;
    private FastScrollRecyclerView rvPhoto;
    private RecyclerView rvAlbum;
    private RecyclerView rvSelectPhoto;
    private PhotoAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * These three lists are assigned on the background executor in onDataChange and loadAlbumPhoto
     * and read on the UI thread.
     */
    private List<Photo> allPhotos;
    private List<Photo> albumPhotos;
    private List<Album> allAlbums;
    private Album currentAlbum;
    /**
     * The album list's own layout params; the animators change its bottomMargin to slide the list.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;
    private PhotoSelectParams photoSelectParams;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_photo_select;
    }

    /**
     * The caller gets the outcome in its own onActivityResult under requestCode, and the params
     * travel as a parcelable extra under PhotoSelectParams.TAG.
     */
    public static void openActivity(Activity activity, int requestCode, PhotoSelectParams p) {
        Intent i = new Intent(activity, PhotoSelectActivity.class);
        i.putExtra(PhotoSelectParams.TAG, p);
        activity.startActivityForResult(i, requestCode);
    }

    public static void openActivity(Fragment fragment, int requestCode, PhotoSelectParams p) {
        Intent i = new Intent(fragment.getActivity(), PhotoSelectActivity.class);
        i.putExtra(PhotoSelectParams.TAG, p);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {

        Intent intent = getIntent();
        photoSelectParams = intent.getParcelableExtra(PhotoSelectParams.TAG);

        // Without params, or with a cap of zero, the screen closes at once; every later step
        // assumes photoSelectParams is non-null.
        if (photoSelectParams == null || photoSelectParams.getMinCount() == 0) {
            finish();
            return;
        }

        photoSelector = new SelectedPhotoList();
        // Any add, remove, move or replace on the selector now triggers onSelectSizeChanged.
        photoSelector.setListener(this);

        findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);

        findViewById(AppResources.IdRes.layout_album_name).setOnClickListener(this);
        tvAlbumName = findViewById(AppResources.IdRes.tv_album_name);

        // Six columns in landscape and four in portrait, with 1dp gaps between cells.
        int spanCount = ScreenUtils.isLandscapeContext(this) ? 6 : 4;
        int dp1 = DensityUtils.dpToPx(this, 1);
        rvPhoto = findViewById(AppResources.IdRes.rv_photo);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        rvPhoto.setLayoutManager(layoutManager);
        rvPhoto.addItemDecoration(new GridSpacingDecoration(dp1));
        photoAdapter = new PhotoAdapter(this, new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Adapter position 0 is the camera cell, so photo positions are offset by one: a
                // long-press at position 3 previews index 2 of the photo list.
                if (position == 0) {
                    openCamera();
                } else {
                    addPhoto(photo);
                }
            }

            @Override
            public void onPhotoLongClick(int position, List<Photo> photos) {
                if (position > 0) {
                    expandPhoto(photos, position - 1);
                }
            }

            @Override
            public int getSelectCount(Photo photo) {
                // The grid shows how many selected entries match this photo, so the same photo can
                // be counted more than once.
                return photoSelector.countSame(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        emptyView = findViewById(AppResources.IdRes.empty_view);


        rvAlbum = findViewById(AppResources.IdRes.rv_album);
        rvAlbum.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvAlbum.addItemDecoration(new ColorDividerDecoration(DensityUtils.dpToPx(this, 1), ContextCompat.getColor(this, AppResources.ColorRes.divider_color), false));
        albumAdapter = new AlbumAdapter(this, new AlbumAdapter.AlbumListener() {
            @Override
            public int getSelectedPosition() {
                return allPhotos.size();
            }

            @Override
            public void onAlbumSelected(int position, Album album) {
                // A bucket id of -101 is not a local album: choosing it starts the single or
                // multiple pick intent from PhotoIntents, depending on whether the cap is one, and
                // closes the panel; the picked items come back through onActivityResult.
                if (album.getBucketId() == -101L) {
                    if (photoSelectParams.getMinCount() == 1) {
                        PhotoIntents.pickFromGooglePhotos(PhotoSelectActivity.this);
                    } else {
                        PhotoIntents.pickMultipleFromGooglePhotos(PhotoSelectActivity.this);
                    }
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

        layoutSelect = findViewById(AppResources.IdRes.layout_select);
        // Consuming every touch stops taps on the tray from reaching the views behind it.
        layoutSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        findViewById(AppResources.IdRes.btn_clear).setOnClickListener(this);
        tvSelectSize = findViewById(AppResources.IdRes.tv_select_size);
        // Starts the counter at zero out of the cap, before any selection is restored.
        tvSelectSize.setText(String.format(getString(AppResources.StringRes.select_size_format), 0, photoSelectParams.getMinCount()));
        btnNext = findViewById(AppResources.IdRes.btn_next);
        btnNext.setOnClickListener(this);
        rvSelectPhoto = findViewById(AppResources.IdRes.rv_select_photo);
        rvSelectPhoto.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mPhotoSelectAdapter = new PhotoSelectAdapter(this, photoSelector);
        rvSelectPhoto.setAdapter(mPhotoSelectAdapter);
        // Every tray item can be dragged, and each move reorders photoSelector itself, so Next
        // delivers photos in the dragged order.
        DragCallback dragCallback = new DragCallback() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                photoSelector.move(fromPosition, toPosition);
                return true;
            }
        };

        DragTouchCallback touchCallback = new DragTouchCallback(dragCallback);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(rvSelectPhoto);

        // With a cap of one the tray is hidden, because a tap delivers the photo at once;
        // otherwise the grid gets 144dp of bottom spacing so its last row can scroll clear of the
        // tray.
        if (photoSelectParams.getMinCount() == 1) {
            layoutSelect.setVisibility(View.GONE);
        } else {
            rvPhoto.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dpToPx(this, 144)));
        }

        // Both animators share one update listener that writes the animated value into the album
        // list's bottom margin; they are created without values and get a fresh range on each
        // showAlbum() or hideAlbum() call.
        layoutParams = (ConstraintLayout.LayoutParams) rvAlbum.getLayoutParams();
        AlbumMarginUpdateListener updateListener = new AlbumMarginUpdateListener();
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(updateListener);
        // The list becomes visible when a show starts and gone when a hide ends, so it stays on
        // screen for the whole slide.
        showAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });
        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(updateListener);
        hideAlbumAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rvAlbum.setVisibility(View.GONE);
            }
        });

        previewPager = new PreviewPager(this);
        // The preview pager gets the same cap as the grid.
        previewPager.setMaxPhotoCount(photoSelectParams.getMinCount());
        // On recreation, the saved album and selection are restored; external pre-selections and
        // the stored last album apply only on first creation, so they are not added twice.
        if (savedInstanceState != null) {
            currentAlbum = savedInstanceState.getParcelable(KEY_CURRENT_ALBUM);
            ArrayList<Photo> list = savedInstanceState.getParcelableArrayList(KEY_SELECT_PHOTOS);
            if (!ListUtils.isEmpty(list)) {
                photoSelector.replaceAll(list);
            }
        } else {
            addPhotoForExternal();
            restoreLastOpenAlbum();
        }

        // Busy state stays on until onDataChange decides the data is ready.
        processing(true);
        onDataChange();
        // Media changes now call onDataChange and onCameraResult; the listener is removed in
        // onDestroy.
        PhotoMediaLoader.getInstance().addListener(this);
    }

    public void expandPhoto(List<Photo> photos, int position) {
        previewPager.show(photos, position);
    }

    /**
     * Enforces the cap before anything else: with a cap of 3 and 3 already selected, a fourth tap
     * only shows the tip. A cap of one sends a one-item list to the listener, guarded by
     * ClickThrottle; a larger cap appends to the tray and scrolls it toward the end.
     */
    public void addPhoto(Photo photo) {
        if (photoSelector.getPhotos().size() >= photoSelectParams.getMinCount()) {
            ToastUtils.showShort(PhotoSelectActivity.this, String.format(getString(AppResources.StringRes.select_max_count_tip), photoSelectParams.getMinCount()));
            return;
        }
        // 进行文件检查
        if (BitmapUtils.checkFile(PhotoSelectActivity.this, photo.getData())) {
            if (photoSelectParams.getMinCount() == 1) {
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }
                IPhotoSelectListener listener = photoSelectParams.getSelectListener();
                if (listener != null) {
                    List<Photo> selectedPhotos = new ArrayList<>();
                    selectedPhotos.add(photo);
                    listener.onSelected(PhotoSelectActivity.this, true, photoSelectParams.getMaxCount(), selectedPhotos);
                }
            } else {
                photoSelector.add(photo);
                rvSelectPhoto.smoothScrollToPosition(mPhotoSelectAdapter.getItemCount());
            }
        }
    }

    /**
     * External pre-selections go through addPhoto, so they get the same cap check and file check
     * as taps; each one past the cap shows the tip again.
     */
    public void addPhotoForExternal() {
        List<Photo> list = photoSelectParams.getSelectedPhotos();
        if (list != null) {
            for (Photo photo : list) {
                addPhoto(photo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request codes 17 to 21 close the preview pager first, whatever the result
        // code.
        if (requestCode == 17 || requestCode == 18 || requestCode == 19
                || requestCode == 20 || requestCode == 21
        ) {
            previewPager.hide();
        }

        if (requestCode == 52 && resultCode == RESULT_OK) {
            // Each picked item is resolved to a file path and matched against allPhotos; unmatched
            // items show a toast and are skipped, and reaching the cap stops the loop with the
            // tip.
            ClipData selectedPhotoUri = data.getClipData();

            if (selectedPhotoUri != null) {
                for (int i = 0; i < selectedPhotoUri.getItemCount(); i++) {
                    if (photoSelector.getPhotos().size() >= photoSelectParams.getMinCount()) {
                        ToastUtils.showShort(PhotoSelectActivity.this, String.format(getString(AppResources.StringRes.select_max_count_tip), photoSelectParams.getMinCount()));
                        return;
                    }
                    String filePath = PhotoPaths.getPathFromUri(this, selectedPhotoUri.getItemAt(i).getUri());
                    Photo photo = PhotoPaths.findPhoto(allPhotos, filePath);
                    if (photo == null) {
                        ToastUtils.showShort(this, AppResources.StringRes.photo_not_found);
                    } else {
                        addPhoto(photo);
                    }
                }
                // Returns so that a handled multi-pick result never reaches setResultPhotos below.
                return;
            }
        } else {
            // For a successful request 18 with a PhotoSelectListener, the listener's font, frame,
            // template and file path are cleared, its mode is set to -1, and the cap rises to 18
            // for both the grid and the preview.
            if (requestCode == 18 && resultCode == RESULT_OK) {
                IPhotoSelectListener listener = photoSelectParams.getSelectListener();
                if (listener instanceof PhotoSelectListener) {
                    PhotoSelectListener l = (PhotoSelectListener) listener;
                    l.setFont(null);
                    l.setFrame(null);
                    l.setTemplate(null);
                    l.setMode(-1);
                    l.setFilePath(null);
                    photoSelectParams.setMinCount(18);
                    previewPager.setMaxPhotoCount(photoSelectParams.getMinCount());
                    // A cap-one screen has its tray hidden, so the tray is revealed here once the
                    // cap grows.
                    if (!layoutSelect.isShown()) {
                        layoutSelect.setVisibility(View.VISIBLE);
                        // A count of one means only the grid spacing from bindView is present, so
                        // the 144dp bottom spacing is added once and never stacked.
                        if (rvPhoto.getItemDecorationCount() == 1) {
                            rvPhoto.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dpToPx(this, 144)));
                        }
                    }
                }
            } else if (requestCode != 19 && requestCode != 20 && requestCode != 21
                    || resultCode != RESULT_OK) {
                return;
            }
            // The whole selection is replaced by the list in the result's key_selected_photo
            // extra.
            setResultPhotos(data.getParcelableArrayListExtra("key_selected_photo"));
        }
    }

    private void setResultPhotos(ArrayList<Photo> list) {
        // replaceAll notifies the selector's listener, so the counter and grid badges update
        // before the tray scrolls.
        photoSelector.replaceAll(list);
        rvSelectPhoto.smoothScrollToPosition(mPhotoSelectAdapter.getItemCount());
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, then an open album panel, and only then the screen.
        if (previewPager.isPreviewPagerShown()) {
            previewPager.hide();
        } else {
            // The album-name view's selected state is the panel-open flag, set by showAlbum() and
            // cleared by hideAlbum().
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.layout_album_name) {
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == AppResources.IdRes.btn_next) {
            // Throttled like the single-photo path; an empty selection does nothing, and the
            // listener receives the list returned by photoSelector.getPhotos().
            if (!ClickThrottle.isClickAllowed()) {
                return;
            }
            if (photoSelector.getPhotos().size() > 0) {
                IPhotoSelectListener listener = photoSelectParams.getSelectListener();
                if (listener != null) {
                    List<Photo> selectedPhotos = photoSelector.getPhotos();
                    listener.onSelected(PhotoSelectActivity.this, true, photoSelectParams.getMaxCount(), selectedPhotos);
                }
            }
        } else if (id == AppResources.IdRes.btn_clear) {
            if (photoSelector.getPhotos().size() > 0) {
                photoSelector.clear();
            }
        }
    }

    /**
     * The size argument is not used; the count is read again from the selector. Next is hidden
     * while nothing is selected, and both adapters are refreshed so the grid badges and the tray
     * match the selection.
     */
    @Override
    public void onSelectSizeChanged(int size) {
        tvSelectSize.setText(String.format(getString(AppResources.StringRes.select_size_format), photoSelector.getPhotos().size(), photoSelectParams.getMinCount()));

        if (photoSelector.getPhotos().size() == 0) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
        photoAdapter.refreshChecks();
        mPhotoSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Always closes the panel first; picking the same Album instance (a reference comparison)
     * stops there. Otherwise it loads the album's photos, scrolls the grid to the top and stores
     * the choice for the next launch.
     */
    public void showAlbum(Album album) {
        hideAlbum();
        if (currentAlbum == album) {
            return;
        }
        currentAlbum = album;
        loadAlbumPhoto();
        rvPhoto.scrollToPosition(0);
        saveLastOpenAlbum();
    }

    private void hideAlbum() {
        // The bottom margin runs from 0 up to the list's current height, and the end callback then
        // sets the list to GONE.
        hideAlbumAnimator.setIntValues(0, rvAlbum.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    private void showAlbum() {
        // Cancelling a running hide first means its end callback cannot set the list to GONE after
        // the show has made it visible.
        hideAlbumAnimator.cancel();
        showAlbumAnimator.setIntValues(rvAlbum.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    @Override
    public void onDataChange() {
        previewPager.hide();
        // Captures the album chosen before loading, so the UI step can tell whether the user
        // picked another album in the meantime.
        final Album selected = currentAlbum;
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allPhotos = PhotoEditorManager.getRepository().getAllPhotos();
                allAlbums = PhotoEditorManager.getRepository().getAlbums();

                // A previous album is kept only if allAlbums still contains it; otherwise the
                // first album is used, or null when there are no albums.
                Album album = selected;
                if (album != null) {
                    if (!allAlbums.contains(album)) {
                        album = null;
                    }
                }
                if (album == null && allAlbums.size() > 0) {
                    album = allAlbums.get(0);
                }
                final Album resolved = album;

                // Bucket id -100 shows allPhotos directly, so only other albums need their own
                // query.
                if (resolved != null && resolved.getBucketId() != -100L) {
                    albumPhotos = PhotoEditorManager.getRepository().getPhotosByAlbum(resolved);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The resolved album is adopted only if currentAlbum is still the captured
                        // reference; an album picked while loading wins.
                        if (currentAlbum == selected) {
                            currentAlbum = resolved;
                        }
                        tvAlbumName.setText(currentAlbum == null ? "" : currentAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(allAlbums);
                        photoAdapter.setPhotos(currentAlbum == null ? null : currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
                        rvPhoto.setEmptyView(emptyView);
                        // Drops selected photos that no longer match anything in allPhotos, such
                        // as files deleted while the screen was open.
                        photoSelector.keepMatching(allPhotos);

                        // Busy state ends once photos exist, when the repository is not a
                        // PhotoRepositoryImpl, or once the loader's initial scan is done; an empty
                        // first load during a scan stays busy until a later onDataChange.
                        if (allPhotos.size() != 0 || !(PhotoEditorManager.getRepository() instanceof PhotoRepositoryImpl) || PhotoMediaLoader.initialScanDone) {
                            processing(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Queries the repository only for albums other than bucket -100, then shows either allPhotos
     * or the fresh album photos in the grid.
     */
    private void loadAlbumPhoto() {
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
                    albumPhotos = PhotoEditorManager.getRepository().getPhotosByAlbum(currentAlbum);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAlbumName.setText(currentAlbum.getBucketDisplayName());
                        photoAdapter.setPhotos(currentAlbum.getBucketId() == -100 ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }


    /**
     * Reads the JSON written by saveLastOpenAlbum; bucket -100 gets its display name from the
     * all_photos string resource. Malformed JSON is only logged and leaves currentAlbum unchanged,
     * and onDataChange later keeps the restored album only if allAlbums contains it.
     */
    private void restoreLastOpenAlbum() {
        String albumInfo = AppSettings.getInstance().getLastOpenAlbum();
        if (!albumInfo.equals("")) {
            try {
                currentAlbum = new Gson().fromJson(albumInfo, Album.class);
                if (currentAlbum.getBucketId() == -100L) {
                    currentAlbum.setBucketDisplayName(getString(AppResources.StringRes.all_photos));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both animators, so show and hide move the same margin.
     */
    private class AlbumMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            layoutParams.bottomMargin = (int) animator.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }

    /**
     * An empty string is stored when there is no album, and restoreLastOpenAlbum then skips
     * parsing.
     */
    private void saveLastOpenAlbum() {
        if (currentAlbum != null) {
            AppSettings.getInstance().setLastOpenAlbum(new Gson().toJson(currentAlbum));
        } else {
            AppSettings.getInstance().setLastOpenAlbum("");
        }
    }

    /**
     * Stores the album and the current selection under the keys bindView reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CURRENT_ALBUM, currentAlbum);
        outState.putParcelableArrayList(KEY_SELECT_PHOTOS, photoSelector.getPhotos());
    }

    /**
     * A camera photo goes through addPhoto, so it gets the same cap and file checks as a tapped
     * one.
     */
    @Override
    public void onCameraResult(Photo photo) {
        addPhoto(photo);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the media loader no longer calls back into this activity
        // after it is destroyed.
        PhotoMediaLoader.getInstance().removeListener(this);
        super.onDestroy();
    }
}
