/*
 * Shows one album's images grouped under header rows through an ImageTimelineAdapter. The
 * background load asks ImageRepository for the image groups. onLoadEnded gives them to the
 * adapter, scrolls once on the first result and reports the total image count to
 * AlbumImageActivity; it can also close that activity when no groups remain. While attached, data
 * and date-view events cause reloads, column events reset the span count, and EmptyImageHolderH
 * finishes the activity.
 */
package com.tormero.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.adapter.ImageTimelineAdapter;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.DateViewChangeEvent;
import com.tormero.gallery.module.image2.EmptyImageHolderH;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageTimelinePageItem extends AlbumImageBasePageItem {
    private ImageTimelineAdapter mTimelineAdapter;

    public AlbumImageTimelinePageItem(BaseGalleryActivity context, GroupEntity entity, int dataType) {
        super(context, entity, dataType);
        // Set after the super constructor has already run initData, so the flag affects only the
        // first onLoadEnded.
        isScrollToBottom = true;
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void changeAllSelected(boolean isSelected) {
        mTimelineAdapter.setSelectMode(isSelected);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    public List<ImageEntity> getAllImages() {
        return mTimelineAdapter.getAllItems();
    }

    @Override
    public SelectionManager getPictureSelector() {
        return mTimelineAdapter.getSelectManager();
    }

    @Override
    public List<ImageEntity> getSelectImages() {
        // Copies the selection into a new list, so the caller's list does not follow later
        // selection changes.
        return new ArrayList<>(getPictureSelector().getSelected());
    }

    @Override
    protected void initData() {
        // The adapter and its listener are created only once; repeat calls rebind the adapter and
        // set the span lookup again.
        if (mTimelineAdapter == null) {
            mTimelineAdapter = new ImageTimelineAdapter(mActivity, mGroupEntity);
            mTimelineAdapter.getSelectManager().setListener(this);
        }
        mTimelineAdapter.init(mSlidingSelectLayout, mRecyclerView);

        // Headers fill the whole row and every other item takes one column, e.g. with 4 spans a
        // header takes 4 and each image 1. getSpanCount is read on each call, so a later column
        // change also widens headers.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mTimelineAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setAdapter(mTimelineAdapter);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(mActivity, mTimelineAdapter));
    }

    @Override
    protected Object loadInBackground() {
        AlbumImageBasePageItem.PageData data = new AlbumImageBasePageItem.PageData();
        // No reordering is done here; showHidden only decides where onLoadEnded scrolls.
        data.groups = ImageRepository.getInstance().getImageGroups(mGroupEntity, mDataType);
        return data;
    }

    @Override
    protected void notifyCheckChanged() {
        mTimelineAdapter.refreshAll();
    }

    @Override
    public boolean onBackPressed() {
        if (getPictureSelector().isSelectMode()) {
            stopSelectedModel();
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
    public void onDateViewChange(DateViewChangeEvent event) {
        load();
    }

    @Subscribe
    public void onExitAlbum(EmptyImageHolderH event) {
        mActivity.finish();
    }

    @Override
    protected void onLoadEnded(Object data) {
        AlbumImageBasePageItem.PageData pageData = (AlbumImageBasePageItem.PageData) data;
        mTimelineAdapter.setGroups(pageData.groups);
        if (isScrollToBottom) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Header rows count as adapter positions, so with showHidden, 2 headers and 10
                    // images scroll to position 11.
                    mRecyclerView.scrollToPosition(AppConfig.showHidden ? mTimelineAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
        ((AlbumImageActivity) mActivity).setPicCount(mTimelineAdapter.countAllItems());
        // The exit check looks at the number of groups, and only for group ids 0 or 6.
        if (pageData.groups.size() == 0 && (mGroupEntity.getId() == 0 || mGroupEntity.getId() == 6)) {
            ((AlbumImageActivity) mActivity).exit();
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int scrollToItem(ImageEntity entry) {
        // Returns 0 when the adapter or the view is missing; otherwise it returns the adapter's
        // index, scrolling only when that index is non-negative.
        if (mTimelineAdapter == null || mRecyclerView == null)
            return 0;

        int index = mTimelineAdapter.indexOf(entry);
        if (index >= 0) {
            mRecyclerView.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void startSelectedModel() {
        mTimelineAdapter.enterSelectMode();
    }

    @Override
    public void stopSelectedModel() {
        mTimelineAdapter.exitSelectMode();
    }
}
