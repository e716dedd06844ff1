/*
 * Shows the home albums as a vertical list by giving BaseAlbumPageItem a list adapter and layout
 * manager, while the base class does the loading, selection and menus. The page listens on the
 * main-thread event bus only while it is attached. Each event it subscribes to either reloads the
 * albums or only redraws the check marks. Drag limits, album lists and counts all come from the
 * adapter that initAdapter builds during the base constructor.
 */
package com.tormero.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.AlbumListAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.module.image2.SelectionBuilderJ;
import com.tormero.gallery.module.image2.SelectionBuilderS;

import java.util.List;

public class AlbumListPageItem extends BaseAlbumPageItem {

    /**
     * This field has no initializer, so the value that initAdapter sets while the super
     * constructor runs is not reset when this class's own construction continues.
     */
    private AlbumListAdapter mAlbumAdapter;

    private LinearLayoutManager mLayoutManager;

    public AlbumListPageItem(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public void attachToParent(ViewGroup container) {
        // Paired with unregister in detachFromParent, so the bus holds this page only between
        // attach and detach.
        MainThreadBus.getInstance().register(this);
        super.attachToParent(container);
    }

    @Override
    protected boolean canPositionMove(int position) {
        // BaseAlbumPageItem's DragCallback asks this for each drag, so rows that the adapter
        // reports as fixed cannot be dragged.
        return !mAlbumAdapter.isFixedPosition(position);
    }

    @Override
    public void detachFromParent() {
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected List<GroupEntity> getAlbumList() {
        return mAlbumAdapter.getAlbums();
    }

    @Override
    protected int getSelectCount() {
        // Compared in onSelectSizeChanged with the selection size to decide whether select-all
        // shows as checked.
        return mAlbumAdapter.getAlbumCount();
    }

    @Override
    protected void initAdapter() {
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mContentRecyclerView.setLayoutManager(mLayoutManager);

        mAlbumAdapter = new AlbumListAdapter(mActivity, mItemTouchHelper, mContentRecyclerView, mAlbumSelector);
        mAlbumAdapter.setHasStableIds(false);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
    }

    @Override
    protected void notifyCheckChanged() {
        mAlbumAdapter.refreshCheckStates();
    }

    @Subscribe
    public void onDataChange(ImageRef message) {
        load();
    }

    @Subscribe
    public void onDataChange(EmptyImageHolderT message) {
        load();
    }

    @Subscribe
    public void onHideLocation(SelectionBuilderJ message) {
        load();
    }

    /**
     * Only the check marks need redrawing here, so the albums are not loaded again.
     */
    @Subscribe
    public void onSDLogoChange(SelectionBuilderS message) {
        if(mAlbumAdapter != null) {
            mAlbumAdapter.refreshCheckStates();
        }
    }

    @Subscribe
    public void onSortTypeChange(SelectionBuilder message) {
        load();
    }

    @Override
    protected void refreshData(LoadResult result) {
        mAlbumAdapter.setAlbums(result.albums, result.hiddenCount);
    }

    @Override
    protected void scrollToNewAlbum(int curPos, int offset) {
        if(mLayoutManager != null) {
            // The base class already passes a third of the shorter screen side, and this divides
            // it again: on a 1080-pixel-wide screen 1080 / 3 = 360, and 360 / 3 = 120 pixels from
            // the top.
            mLayoutManager.scrollToPositionWithOffset(curPos, offset / 3);
        }
    }
}
