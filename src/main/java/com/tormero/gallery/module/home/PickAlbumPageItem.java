/*
 * Shows a grid of albums that is refreshed from the event bus. The constructor inflates a recycler
 * layout with an empty view and sets up a grid of AppConfig.columnCount columns with a
 * PickAlbumAdapter. Attaching registers on the main-thread bus and then starts the base load. That
 * load fetches AlbumHelper.getDefaultAlbums in the background and hands the result to the adapter.
 * ImageRef and DataReloadEvent events start another load, and detaching unregisters before the
 * view is removed.
 */
package com.tormero.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.PickAlbumAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.module.image2.DataReloadEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class PickAlbumPageItem extends BaseCustomPagerItem2 {
    private GalleryRecyclerView mRecyclerView;
    private PickAlbumAdapter mAdapter;

    public PickAlbumPageItem(BaseActivity activity) {
        super(activity);
        // initView must come first, because initData configures the mRecyclerView it finds.
        initView();
        initData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        mRecyclerView = (GalleryRecyclerView) mContentView.findViewById(R.id.recyclerview);
        final View emptyView = mContentView.findViewById(R.id.empty_view);
        mRecyclerView.setEmptyView(emptyView);
    }

    private void initData() {
        mRecyclerView.setHasFixedSize(false);

        // Converts 2dp to pixels so the grid padding matches the screen density.
        int padding = DensityUtils.dp2px(mActivity, 2.0F);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, AppConfig.columnCount));
        mAdapter = new PickAlbumAdapter(mActivity);
        mAdapter.setHasStableIds(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Registers before super starts the load, so any change event posted from then on triggers
        // a reload.
        MainThreadBus.getInstance().register(this);
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        // Unregisters first so that no bus event calls load on a page that is being removed.
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected Object loadInBackground() {
        return AlbumHelper.getDefaultAlbums(mActivity);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    @Subscribe
    public void onDataChange(ImageRef event) {
        load();
    }

    @Subscribe
    public void onDataChange(DataReloadEvent event) {
        load();
    }

    @Override
    protected void onLoadEnded(Object data) {
        // The raw cast relies on loadInBackground returning the list type setGroups accepts.
        mAdapter.setGroups((List) data);
    }
}
