/*
 * Lets the user pick a cover image for one album. It loads the album's images on
 * BackgroundExecutor and shows them in a grid with PickAdapter. saveAlbumCover stores the chosen
 * image's path as the cover, posts ImageRef.ofIndex(0) on MainThreadBus and finishes.
 */
package com.tormero.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.PickAdapter;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;

import java.util.List;

public class SetCoverActivity extends BaseActivity implements Runnable {

    private GalleryRecyclerView mRecyclerView;

    private PickAdapter mAdapter;

    /**
     * The album whose cover is being set, read from the group_entity extra.
     */
    private GroupEntity mTargetAlbum;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        mTargetAlbum = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.set_cover);

        mRecyclerView = findViewById(R.id.recyclerview);

        // The column count follows AppConfig.maxRecentItems and is read only once, here.
        GridLayoutManager layoutManager = new GridLayoutManager(this, AppConfig.maxRecentItems);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new PickAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new GridSpacingDecoration(this, mAdapter));

        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    private void onLoadEnded(final List<ImageGroupEntity> data) {
        mAdapter.setGroups(data);
        // Posted so the scroll runs after layout. It goes to the last item when
        // AppConfig.showHidden is set, otherwise to the top.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                //滚到底部
                mRecyclerView.scrollToPosition(AppConfig.showHidden ? mAdapter.getItemCount() - 1 : 0);
            }
        });
    }

    @Override
    public void run() {
        // Loads on the background thread, then hands the list to onLoadEnded on the UI thread.
        final List<ImageGroupEntity> images = ImageRepository.getInstance().loadAlbumImages(mTargetAlbum);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(images);
            }
        });
    }


    public static void open(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    public void saveAlbumCover(ImageEntity entity) {
        // Stores only the image's path as the cover. The ImageRef event then goes out on the bus
        // before the screen closes; PickImageActivity, for one, reloads on any ImageRef.
        ImageRepository.getInstance().setAlbumCover(mTargetAlbum, entity.getPath());
        MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
        finish();
    }
}
