/*
 * Builds the photo selection for a collage. Albums are listed first, and opening one swaps the
 * same RecyclerView to a four-column photo grid. Picked photos go into one ImageSelection that the
 * grid adapter, the horizontal strip of picked photos and the count label all read. Callers pass
 * preselected photos through ObjectCache and the mode through the intent. The start button
 * converts the selection to Photo objects and hands them to PhotoEditorManager, with the selection
 * capped at 18 in puzzle mode and 9 in free style.
 */
package com.tormero.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ObjectCache;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.adapter.CollageAlbumAdapter;
import com.tormero.gallery.adapter.CollageImageAdapter;
import com.tormero.gallery.adapter.CollageSelectAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.ImageSelection;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the photos of a collage (puzzle: up to 18, free style: up to 9) from the photo albums,
 * then opens the photo editor's collage or free style screen with them.
 */
public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, ImageSelection.ImageSelectionListener {

    /**
     * Intent extra key for the mode; DATA is the ObjectCache key under which open stores the
     * preselected list.
     */
    private static final String MODE = "collage_mode";
    private static final String DATA = "collage_data";
    private static final int MODE_PUZZLE = 0;
    private static final int MODE_FREE_STYLE = 1;

    private int mode;
    /**
     * The picked photos, shared with imageAdapter and selectAdapter, which read this same object.
     */
    private final ImageSelection selection = new ImageSelection();
    private RecyclerView recyclerView;
    private CollageAlbumAdapter albumAdapter;
    private CollageImageAdapter imageAdapter;
    private CollageSelectAdapter selectAdapter;
    private GridLayoutManager gridLayoutManager;
    private TextView countView;
    /**
     * True while the photo grid is shown; onBackPressed uses it to go back to the album list
     * instead of closing.
     */
    private boolean showingImages;

    public static void openPuzzle(BaseActivity activity, List<ImageEntity> entities) {
        open(activity, entities, MODE_PUZZLE);
    }

    public static void openFreeStyle(BaseActivity activity, List<ImageEntity> entities) {
        open(activity, entities, MODE_FREE_STYLE);
    }

    private static void open(BaseActivity activity, List<ImageEntity> entities, int mode) {
        // The list is copied before caching, so later changes to the caller's list do not reach
        // this screen; bindView reads it back under the same key.
        ObjectCache.put(DATA, new ArrayList<>(entities));
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(MODE, mode);
        activity.startActivity(intent);
    }

    private int getMaxCount() {
        return mode == MODE_PUZZLE ? 18 : 9;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_select;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // A missing extra falls back to puzzle mode.
        mode = getIntent().getIntExtra(MODE, MODE_PUZZLE);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.collage);
        countView = findViewById(R.id.collage_select_count);
        findViewById(R.id.collage_start).setOnClickListener(this);

        List<ImageEntity> preset = (List<ImageEntity>) ObjectCache.get(DATA, true);
        if (preset != null) {
            // Preset photos are trimmed to the cap: with 20 preset in free style mode, only the
            // first 9 are kept. They go straight into the item list rather than through addItem,
            // and the listener is attached only afterwards, so no change callback fires here.
            for (ImageEntity entity : preset) {
                if (selection.getItems().size() < getMaxCount()) {
                    selection.getItems().add(entity);
                }
            }
        }
        selection.setListener(this);

        recyclerView = findViewById(R.id.collage_recyclerview);
        // Kept in a field and reused each time an album is opened; the album list gets a fresh
        // LinearLayoutManager instead.
        gridLayoutManager = new GridLayoutManager(this, 4);
        albumAdapter = new CollageAlbumAdapter(this);
        imageAdapter = new CollageImageAdapter(this, selection);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setAlbums(AlbumHelper.getAllAlbums(this, AppConfig.MODE_SINGLE));

        RecyclerView selectedView = findViewById(R.id.collage_selected_recyclerview);
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectAdapter = new CollageSelectAdapter(this, selection);
        selectedView.setAdapter(selectAdapter);
        // Brings the count label and both adapters in line with the preset photos, since adding
        // them raised no callback.
        onSelectSizeChanged(selection.getItems().size());
    }

    /** Shows the photos of an album. */
    public void showAlbum(GroupEntity album) {
        showingImages = true;
        imageAdapter.setImages(ImageRepository.getInstance().getImages(album, AppConfig.MODE_SINGLE));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(imageAdapter);
    }

    /** Opens the photo in the preview among the album's photos. */
    public void expandPhoto(List<ImageEntity> images, int position) {
        PhotoPreviewActivity.openPreviewActivity(this, images, position, null, false);
    }

    public void addPhoto(ImageEntity entity) {
        // Refuses with a toast once the cap is reached, e.g. the 19th photo in puzzle mode.
        // Otherwise addItem reports the new size through onSelectSizeChanged.
        if (selection.getItems().size() >= getMaxCount()) {
            ToastUtils.showShort(this, getString(R.string.collages_max_count, getMaxCount()));
            return;
        }
        selection.addItem(entity);
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        // Called by ImageSelection after each change, so the label, the strip and the grid's check
        // marks stay in step.
        countView.setText(getString(R.string.selected_count, selectSize));
        selectAdapter.notifyDataSetChanged();
        imageAdapter.refreshAllChecks();
    }

    @Override
    public void onBackPressed() {
        if (showingImages) {
            showingImages = false;
            // Swaps back to the album list with a new linear layout manager instead of closing the
            // screen.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(albumAdapter);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.collage_start) {
            List<Photo> photos = new ArrayList<>();
            for (ImageEntity entity : selection.getItems()) {
                photos.add(AlbumHelper.toPhoto(entity));
            }
            // Does nothing when no photo is picked.
            if (photos.isEmpty()) {
                return;
            }
            if (mode == MODE_PUZZLE) {
                // Both modes use REQUEST_CODE_PUZZLE; only the params type and the editor screen
                // differ.
                PhotoEditorManager.openCollage(this, REQUEST_CODE_PUZZLE, new CollageParams().setPhotos(photos));
            } else {
                PhotoEditorManager.openFreestyle(this, REQUEST_CODE_PUZZLE, new FreestyleParams().setPhotos(photos));
            }
        }
    }
}
