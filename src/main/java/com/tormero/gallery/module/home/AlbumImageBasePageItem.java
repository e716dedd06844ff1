/*
 * Base for the pages that show one album's images. It inflates a refreshable RecyclerView with a
 * GridLayoutManager and an empty view, and a subclass supplies the adapter and selection handling.
 * Selection callbacks from SelectionManager arrive here and go on to the hosting activity, cast to
 * AlbumImageActivity, so only that activity can host these pages. A subclass's background load
 * hands its result to its onLoadEnded as PageData.
 */
package com.tormero.gallery.module.home;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.AutoRefreshLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public abstract class AlbumImageBasePageItem extends BaseCustomPagerItem implements SelectionManager.SelectionListener {
    protected GroupEntity mGroupEntity;
    protected int mDataType;

    protected boolean isScrollToBottom;

    protected View mEmptyView;

    protected AutoRefreshLayout mRefreshLayout;

    protected GalleryRecyclerView mRecyclerView;

    protected GridLayoutManager mLayoutManager;

    protected SlidingSelectLayout mSlidingSelectLayout;

    public AlbumImageBasePageItem(BaseGalleryActivity activity, GroupEntity entity, int dataType) {
        super(activity);
        this.mGroupEntity = entity;
        this.mDataType = dataType;
        // initView must come before initData, because subclasses use mRecyclerView,
        // mSlidingSelectLayout and mLayoutManager there. initData runs inside this constructor, so
        // a subclass field with an initializer would be reset after it, and fields a subclass
        // constructor sets afterwards are not yet set during initData.
        initView();
        initData();
    }

    protected abstract void initData();

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_refresh_recyclerview, null);
        mRefreshLayout = (AutoRefreshLayout) mContentView.findViewById(R.id.swipe_refresh_layout);
        mSlidingSelectLayout = (SlidingSelectLayout) mContentView.findViewById(R.id.sliding_select_layout);
        mRecyclerView = (GalleryRecyclerView) mContentView.findViewById(R.id.recyclerview);

        mRefreshLayout.bindWithRecyclerView(mRecyclerView);
        // The span count starts at AppConfig.maxRecentItems; the subclasses reapply it on column
        // change events.
        mLayoutManager = new GridLayoutManager(mActivity, AppConfig.maxRecentItems);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The list stays hidden until a subclass calls setEmptyView after its load finishes.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
        UiUtils.showEmptyMessage(mEmptyView, mGroupEntity);
    }

    public abstract void changeAllSelected(boolean isSelected);

    public abstract List<ImageEntity> getAllImages();

    public abstract SelectionManager getPictureSelector();

    public abstract List<ImageEntity> getSelectImages();

    protected abstract void notifyCheckChanged();

    public abstract void startSelectedModel();

    public abstract void stopSelectedModel();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSelectItemChange() {
        notifyCheckChanged();
    }

    @Override
    public void onSelectSizeChanged(int size) {
        ((AlbumImageActivity) mActivity).onSelectSizeChanged(size);
    }

    @Override
    public void onSelectStateChanged(boolean isSelectMode) {
        mRefreshLayout.setSelectModel(isSelectMode);
        ((AlbumImageActivity) mActivity).onSelectStateChanged(isSelectMode);
    }

    /**
     * Holds the result of one background load: the grid page fills images, the timeline page fills
     * groups, and the other field stays null.
     */
    static class PageData {
        List<ImageEntity> images;

        List<ImageGroupEntity> groups;
    }
}
