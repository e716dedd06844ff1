/*
 * Shows the images of one group, passed in the intent, in a grid for picking, and loads them off
 * the main thread. The activity is its own Runnable: run() loads on BackgroundExecutor and hands
 * the result to onLoadEnded on the UI thread. Bus events for image changes and reloads rerun the
 * load, and column changes resize the grid. The activity is started for a result with
 * REQUEST_CODE_PICK.
 */
package com.tormero.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.gallery.adapter.PickAdapter;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.DataReloadEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class PickImageActivity extends BaseActivity implements Runnable {

    private GalleryRecyclerView mRecyclerView;

    private PickAdapter mAdapter;

    private GroupEntity groupEntity;

    private GridLayoutManager mLayoutManager;

    private View mEmptyView;

    /**
     * True on the first load and after a DataReloadEvent. The next load then scrolls to one end of
     * the list and clears the flag.
     */
    private boolean isScrollToBottom = true;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        groupEntity = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, groupEntity.getBucketName());

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));

        // The list starts hidden. The empty view is attached only after data has arrived.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.empty_view);

        // The column count comes from AppConfig.maxRecentItems, and onColumnsChange updates it
        // later.
        mLayoutManager = new GridLayoutManager(this, AppConfig.maxRecentItems);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (mAdapter == null) {
            mAdapter = new PickAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
        }
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(this, mAdapter));

        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    private void onLoadEnded(final List<ImageGroupEntity> data) {
        // An empty result for a group with id 0 or 6 closes the screen instead of showing the
        // empty view.
        if (data.size() == 0 &&
                (groupEntity.getId() == 0 || groupEntity.getId() == 6)) {
            finish();
            return;
        }
        mAdapter.setGroups(data);
        if (isScrollToBottom) {
            // Posted so the scroll runs after the new items are laid out. It goes to the last item
            // when AppConfig.showHidden is set, otherwise to the top.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    //滚到底部
                    mRecyclerView.scrollToPosition(AppConfig.showHidden ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(AppConfig.maxRecentItems);
        }
    }

    @Subscribe
    public void onDataChange(ImageRef event) {
        // Any ImageRef event reloads the group and keeps the current scroll position.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Subscribe
    public void onDataChange(DataReloadEvent event) {
        isScrollToBottom = true;
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // Runs on a background thread. Only the UI update is posted back with runOnUiThread.
        final List<ImageGroupEntity> images = ImageRepository.getInstance().loadGroupImages(groupEntity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(images);
            }
        });
    }

    public static void openAlbumForPick(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        // PickPhotoActivity forwards a RESULT_OK for this request code on to its own caller.
        activity.startActivityForResult(intent, REQUEST_CODE_PICK);
    }

}
