/*
 * Runs a similarity scan over the repository's still images and shows the result.
 * ImageSimilarityGrouper reports progress and the final groups through this activity's
 * ProgressListener methods, which post to the main thread before touching views. The delete button
 * removes the ticked photos through ImageActions and, on success, scans again from the start. The
 * grouper is cancelled when the screen is destroyed.
 */
package com.tormero.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.adapter.PictureSimilarPhotoAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.ImageSimilarityGrouper;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the photos for look-alikes (ImageSimilarityGrouper), lists each group with the
 * duplicates ticked, and deletes the ticked ones.
 */
public class SimilarPhotoScanActivity extends BaseGalleryActivity implements ImageSimilarityGrouper.ProgressListener, View.OnClickListener {

    /**
     * One grouper for the screen, reused for every rescan.
     */
    private final ImageSimilarityGrouper grouper = new ImageSimilarityGrouper();
    private PictureSimilarPhotoAdapter adapter;
    private TextView progressText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_similar_photo;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.gallery_similar_title);
        progressText = findViewById(R.id.similar_progress_text);
        findViewById(R.id.similar_delete).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new PictureSimilarPhotoAdapter(this);
        adapter.bindLayouts((SlidingSelectLayout) findViewById(R.id.sliding_select_layout), recyclerView);
        recyclerView.setAdapter(adapter);
        scan();
    }

    private void scan() {
        List<ImageEntity> photos = new ArrayList<>();
        for (ImageEntity entity : ImageRepository.getInstance().getAllImages()) {
            // Entries for which isImage() is false are left out of the comparison.
            if (entity.isImage()) {
                photos.add(entity);
            }
        }
        // Resets the label to 0 before a new scan starts.
        compareSchedule(0);
        grouper.groupImages(this, photos, this);
    }

    @Override
    public void compareSchedule(int percent) {
        // runOnUiThread keeps the text update on the main thread, whichever thread reports
        // progress.
        runOnUiThread(() -> progressText.setText(getString(R.string.gallery_similar_progress, String.valueOf(percent))));
    }

    @Override
    public void completeNum(int done, int total) {
        // Integer percent: 37 of 120 done gives 3700 / 120 = 30. An empty list reports 100 instead
        // of dividing by zero.
        compareSchedule(total == 0 ? 100 : done * 100 / total);
    }

    @Override
    public void finish(List<ImageGroupEntity> groups) {
        runOnUiThread(() -> {
            progressText.setText(getString(R.string.gallery_similar_done, String.valueOf(groups.size())));
            adapter.setGroups(groups);
            adapter.setSelectMode(false);
        });
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is registered with this listener, so a click always means delete.
        // Nothing happens when no photo is ticked.
        List<ImageEntity> selected = new ArrayList<>(adapter.getSelectionManager().getSelected());
        if (selected.isEmpty()) {
            return;
        }
        ImageActions.showDeleteDialog(this, selected, success -> {
            if (success) {
                // Rescans after a successful delete, so the groups are rebuilt without the removed
                // photos.
                scan();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the grouper before the activity goes away.
        grouper.cancel();
        super.onDestroy();
    }
}
