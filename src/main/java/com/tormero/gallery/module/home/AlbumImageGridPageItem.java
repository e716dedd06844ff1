/*
 * Shows one album's images as a flat grid through an ImageGridAdapter. A background load gets the
 * images from AlbumHelper. onLoadEnded puts them in the adapter, scrolls once on the first result
 * and reports the count to AlbumImageActivity; it can also close that activity when the album is
 * empty. While attached, bus events cause reloads, span changes or finishing the activity, and the
 * back key first leaves selection mode.
 */
package com.tormero.gallery.module.home;

import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.adapter.ImageGridAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image2.EmptyImageHolderH;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilderL;
import com.tormero.gallery.util.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumImageGridPageItem extends AlbumImageBasePageItem {
    private ImageGridAdapter mGridAdapter;

    public AlbumImageGridPageItem(BaseGalleryActivity activity, GroupEntity entity, int dataType) {
        super(activity, entity, dataType);
        // Set after the super constructor has already run initData, so only the first onLoadEnded
        // scrolls.
        this.isScrollToBottom = true;
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void changeAllSelected(boolean isSelected) {
        this.mGridAdapter.setSelectMode(isSelected);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    public List<ImageEntity> getAllImages() {
        return this.mGridAdapter.getItems();
    }

    @Override
    public SelectionManager getPictureSelector() {
        return this.mGridAdapter.getSelectManager();
    }

    @Override
    public List<ImageEntity> getSelectImages() {
        // Copies the selection into a new list, so later selection changes do not alter the list
        // the caller holds.
        return new ArrayList<>(getPictureSelector().getSelected());
    }

    @Override
    protected void initData() {
        // The adapter and its selection listener are created only once; later calls just rebind
        // the adapter to the sliding layout and the list.
        if (mGridAdapter == null) {
            mGridAdapter = new ImageGridAdapter(mActivity, mGroupEntity);
            mGridAdapter.getSelectManager().setListener(this);
        }

        mGridAdapter.init(mSlidingSelectLayout, mRecyclerView);
        mRecyclerView.setAdapter(mGridAdapter);
    }

    @Override
    protected Object loadInBackground() {
        AlbumImageBasePageItem.PageData data = new AlbumImageBasePageItem.PageData();
        data.images = AlbumHelper.getImagesInAlbum(mGroupEntity, mDataType);
        // With showHidden on, the list is reversed, and onLoadEnded then scrolls to the last
        // position instead of the first.
        if (AppConfig.showHidden)
            Collections.reverse(data.images);
        return data;
    }

    @Override
    protected void notifyCheckChanged() {
        mGridAdapter.refreshAll();
    }

    @Override
    public boolean onBackPressed() {
        if (getPictureSelector().isSelectMode()) {
            stopSelectedModel();
            // Returns true to consume the back press in selection mode; false lets the caller
            // handle it.
            return true;
        }
        return false;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (mLayoutManager != null)
            mLayoutManager.setSpanCount(AppConfig.maxRecentItems);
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
    public void onExitAlbum(EmptyImageHolderH event) {
        mActivity.finish();
    }

    @Override
    protected void onLoadEnded(Object data) {
        AlbumImageBasePageItem.PageData pageData = (AlbumImageBasePageItem.PageData) data;
        mGridAdapter.setItems(pageData.images);
        if (isScrollToBottom) {
            // Posting defers the scroll until the RecyclerView has taken the new items; on this
            // first load the empty view is attached only after the scroll. For example, 40 items
            // with showHidden scroll to position 39.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(AppConfig.showHidden ? mGridAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
        ((AlbumImageActivity) mActivity).setPicCount(mGridAdapter.getItemCount());
        // An empty result closes the activity only for groups with id 0 or 6; other empty albums
        // stay open and show the empty view.
        if (pageData.images.size() == 0 && (mGroupEntity.getId() == 0 || mGroupEntity.getId() == 6)) {
            ((AlbumImageActivity) mActivity).exit();
        }
        if (mRefreshLayout != null) {
            // Ends any pull-to-refresh spinner once the new data is applied.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSortChange(SelectionBuilderL event) {
        load();
    }

    @Override
    public int scrollToItem(ImageEntity entry) {
        // Returns 0 without scrolling when the adapter or the view is missing. Otherwise it
        // returns the adapter's index even when that index is negative, and it scrolls only for a
        // non-negative index.
        if (mGridAdapter == null || mRecyclerView == null)
            return 0;

        int index = mGridAdapter.indexOf(entry);
        if (index >= 0) {
            mRecyclerView.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void startSelectedModel() {
        mGridAdapter.enterSelectMode();
    }

    @Override
    public void stopSelectedModel() {
        mGridAdapter.exitSelectMode();
    }
}
