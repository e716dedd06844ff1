/*
 * Shows the album list as a grid in the home pager, filling an AlbumGridAdapter from the
 * LoadResult of the base class. While attached it listens on the main-thread bus. Most events
 * start a fresh load(); EmptyImageHolder resets the span count from AppConfig.columnCount, and
 * SelectionBuilderS only refreshes check states. The hooks that read mAlbumAdapter without a null
 * check depend on initAdapter having run first.
 */
package com.tormero.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.AlbumGridAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image2.EmptyImageHolder;
import com.tormero.gallery.module.image2.SelectionBuilderJ;
import com.tormero.gallery.module.image2.SelectionBuilderS;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.util.AppConfig;

import java.util.List;

public class AlbumGridPageItem extends BaseAlbumPageItem {
    private AlbumGridAdapter mAlbumAdapter;
    private GridLayoutManager mLayoutManager;

    public AlbumGridPageItem(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // The subscription lasts only until detachFromParent unregisters, so events while detached
        // do not reach this page.
        MainThreadBus.getInstance().register(this);
        super.attachToParent(parent);
    }

    @Override
    protected boolean canPositionMove(int adapterPosition) {
        // Positions the adapter reports as fixed cannot be dragged; all others can.
        return !mAlbumAdapter.isFixedPosition(adapterPosition);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected List<GroupEntity> getAlbumList() {
        return mAlbumAdapter.getData();
    }

    @Override
    protected int getSelectCount() {
        // Counts only the adapter's real albums, not every item in its data.
        return mAlbumAdapter.getRealAlbumCount();
    }

    @Override
    protected void initAdapter() {
        // The column count is read once here; onColumnsChange reapplies AppConfig.columnCount
        // later.
        mLayoutManager = new GridLayoutManager(mActivity, AppConfig.columnCount);
        mContentRecyclerView.setLayoutManager(mLayoutManager);
        mAlbumAdapter = new AlbumGridAdapter(mActivity, mItemTouchHelper, mContentRecyclerView, mAlbumSelector);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
    }

    @Override
    protected void notifyCheckChanged() {
        mAlbumAdapter.refreshCheckStates();
    }

    @Subscribe
    public void onColumnsChange(EmptyImageHolder event) {
        // The null check makes an event that arrives before initAdapter do nothing.
        if (mLayoutManager != null)
            mLayoutManager.setSpanCount(AppConfig.columnCount);
    }

    @Subscribe
    public void onDataChange(ImageRef event) {
        load();
    }

    @Subscribe
    public void onDataChange(EmptyImageHolderT event) {
        load();
    }

    @Subscribe
    public void onHideLocation(SelectionBuilderJ event) {
        load();
    }

    @Subscribe
    public void onSDLogoChange(SelectionBuilderS event) {
        if (mAlbumAdapter != null)
            mAlbumAdapter.refreshCheckStates();
    }

    @Subscribe
    public void onSortTypeChange(SelectionBuilder event) {
        load();
    }

    @Override
    protected void refreshData(BaseAlbumPageItem.LoadResult result) {
        // Replaces the adapter data with the loaded albums and the hidden count together.
        mAlbumAdapter.setData(result.albums, result.hiddenCount);
    }

    @Override
    protected void scrollToNewAlbum(int firstVisible, int selectPosition) {
        if (mLayoutManager != null)
            mLayoutManager.scrollToPositionWithOffset(firstVisible, selectPosition / 3);
    }
}
