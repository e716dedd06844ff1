/*
 * Shows watermark groups as pages, each page being its own 4-column vertical grid of watermarks
 * for one WatermarkGroup. The constructor loads the groups on a background executor and posts
 * setItems back to the main thread, so the adapter has zero pages until that load lands. Selection
 * is set from outside through setSelectedWatermark and setSelectedPosition, and then
 * updateSelection is called. updateSelection sends payload 1 to the affected pages, which routes
 * through bindPagePayloads to refreshWatermarks instead of a full rebind. The page holding a
 * selected format watermark gets an extra 48dp top offset, and the external overlay view is shown
 * only when that page is the one the pager displays.
 */
package com.tormero.camera.activity.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.ThreadUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.overlay.WatermarkBottomOverlay;
import com.tormero.camera.watermarks.Watermark;
import com.tormero.camera.watermarks.WatermarkGroup;
import com.tormero.camera.watermarks.WatermarkParser;

import java.util.List;

public class WatermarkPagerAdapter extends RecyclerView.Adapter {
    /**
     * The item view itself is cast to RecyclerView, so the root of R.layout.watermark_pager has to
     * be a RecyclerView.
     */
    class WatermarkPageViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView recyclerView;
        /**
         * Per-holder spacing decoration built from 64dp; updateSpacing later sets its top offset
         * per page.
         */
        private final GridItemDecoration spaceDecoration =
                new GridItemDecoration(DensityUtils.dp2px(activity, 64f));

        public WatermarkPageViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            GridLayoutManager layoutManager =
                    new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // With no item animator, the payload-based change notifications from refreshWatermarks
            // redraw cells in place without a change animation.
            recyclerView.setItemAnimator(null);
        }

        /**
         * Passes payload 1 to every cell of this page's grid so the item adapter can do a partial
         * bind. Does nothing if bindWatermarkList has not yet attached an adapter.
         */
        public void refreshWatermarks(int position) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
                updateSpacing(position);
            }
        }

        /**
         * Builds a new item adapter on each full bind and hands it this pager adapter so cells can
         * read the shared selection. bottomOverlay receives the item selections.
         */
        public void bindWatermarkList(WatermarkGroup group, int position) {
            WatermarkItemAdapter itemAdapter = new WatermarkItemAdapter(group,
                    activity, WatermarkPagerAdapter.this);
            itemAdapter.setSelectListener(bottomOverlay);
            recyclerView.setAdapter(itemAdapter);
            updateSpacing(position);
        }

        /**
         * Example: if the selected watermark is a format one and selectedPosition is 2, page 2
         * gets a 48dp offset and every other page gets 0. The offset also falls back to 0 once the
         * selection is cleared.
         */
        public void updateSpacing(int position) {
            final int offset = selectedWatermark != null && selectedWatermark.isFormat() && selectedPosition == position
                    ? DensityUtils.dp2px(activity, 48f) : 0;
            // Each page has its own decoration instance. Removing it first avoids adding it
            // twice to this view, and re-adding it makes this view apply the new offset.
            recyclerView.removeItemDecoration(spaceDecoration);
            spaceDecoration.setTopOffset(offset);
            recyclerView.addItemDecoration(spaceDecoration);
        }
    }

    private final BaseActivity activity;
    private final WatermarkBottomOverlay bottomOverlay;
    private final View overlayView;
    private List<WatermarkGroup> items;
    /**
     * -1 means no page is selected; updateSelection skips notifying a negative position.
     */
    private int selectedPosition = -1;
    private Watermark selectedWatermark;

    /**
     * Set only by applyWatermark, after that method has stamped the group index onto the
     * watermark.
     */
    private Watermark lastWatermark;

    public WatermarkPagerAdapter(BaseActivity activity, WatermarkBottomOverlay bottomOverlay,
                                 View overlayView) {
        this.activity = activity;
        this.bottomOverlay = bottomOverlay;
        this.overlayView = overlayView;
        // items stays null until the posted setItems runs, and getItemCount returns 0 while it is
        // null.
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<WatermarkGroup> groups = WatermarkParser.loadWatermarkGroups();
                MainThreadRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setItems(groups);
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public WatermarkPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    public WatermarkPageViewHolder createPageViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        return new WatermarkPageViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.watermark_pager, parent, false));
    }

    public Watermark getSelectedWatermark() {
        return selectedWatermark;
    }

    /**
     * Five known group names map to localized strings; any other name is returned unchanged. items
     * must already be loaded.
     */
    public CharSequence getPageTitle(int position) {
        final String name = items.get(position).getName();
        if ("Travel".equals(name)) {
            return activity.getResources().getString(R.string.watermark_travel);
        } else if ("Food".equals(name)) {
            return activity.getResources().getString(R.string.watermark_food);
        } else if ("Daily".equals(name)) {
            return activity.getResources().getString(R.string.watermark_daily);
        } else if ("Date".equals(name)) {
            return activity.getResources().getString(R.string.watermark_date);
        } else if ("Work".equals(name)) {
            return activity.getResources().getString(R.string.watermark_work);
        }
        return name;
    }

    public void bindPage(@NonNull WatermarkPageViewHolder holder, int position) {
        holder.bindWatermarkList(items.get(position), position);
    }

    /**
     * Empty payloads go to the base three-argument bind, which calls the two-argument
     * onBindViewHolder and so performs a full bindPage. Any payload only refreshes the existing
     * grid.
     */
    public void bindPagePayloads(@NonNull WatermarkPageViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshWatermarks(position);
        }
    }

    public void setSelectedWatermark(Watermark selectedWatermark) {
        this.selectedWatermark = selectedWatermark;
    }

    public void applyWatermark(Watermark watermark, int groupIndex) {
        watermark.setIndex(groupIndex);
        this.lastWatermark = watermark;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<WatermarkGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Example: with selectIndex 1, selectedPosition 3, the pager showing page 3 and a format
     * watermark selected, the overlay becomes visible and pages 1 and 3 are refreshed. When
     * selectIndex equals selectedPosition, that page is notified twice.
     */
    public void updateSelection(int selectIndex) {
        if (selectIndex >= 0) {
            notifyItemChanged(selectIndex, 1);
        }
        boolean selectFormat = selectedWatermark != null && selectedWatermark.isFormat();
        if (selectedPosition == bottomOverlay.getWatermarkViewPager().getCurrentItem()) {
            overlayView.setVisibility(selectFormat ? View.VISIBLE : View.INVISIBLE);
        } else {
            overlayView.setVisibility(View.INVISIBLE);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, 1);
        }
    }

    public WatermarkBottomOverlay getBottomOverlay() {
        return bottomOverlay;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Watermark getLastWatermark() {
        return lastWatermark;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPage((WatermarkPageViewHolder) holder, position);
    }

    /**
     * Raw-typed override; the cast assumes every holder came from createPageViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPagePayloads((WatermarkPageViewHolder) holder, position, payloads);
    }

}
