/*
 * Shows a flat list of images and videos as grid cells, each with a thumbnail, a duration mark for
 * non-image entries, a GIF badge and a checkmark used in select mode. One SelectionManager owned
 * by the adapter holds the selection; cells read it when bound and write to it on tap, long press
 * or drag. A long press turns select mode on. Drags across cells arrive from SlidingSelectLayout
 * through the OnSlidingCheckListener callbacks, and a plain tap opens the preview screen. init
 * must run before any drag, because the sliding callbacks dereference recyclerView. Checkmark-only
 * refreshes use the "check" payload, so those rebinds skip the thumbnail load.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.FileUtils;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends HeaderRecyclerAdapter implements SlidingSelectLayout.OnSlidingCheckListener {

    private final BaseActivity activity;
    private final GroupEntity group;
    /**
     * The adapter owns this list and setItems replaces its content, not the reference, so a list
     * obtained from getItems also shows later updates.
     */
    private final List<ImageEntity> items = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * State a drag applies on the drag side of the pressed cell; onSlidingStart sets it to the
     * opposite of that cell's current checkmark.
     */
    private boolean targetChecked = false;
    /**
     * Adapter position where the current drag began; onSlidingCheck compares each position with it
     * to pick the state to apply.
     */
    private int startPosition;
    /**
     * While true, onSlidingCheck skips the cell at startPosition; onLongClick sets it after it has
     * already selected that cell, and onSlidingStart clears it.
     */
    private boolean startIgnored;

    private final SelectionManager selectManager;
    private SlidingSelectLayout slidingLayout;

    public ImageGridAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectManager = new SelectionManager();
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    /**
     * Returns the index of the first item equal to target, or -1 when no item matches.
     */
    public int indexOf(ImageEntity target) {
        // idx starts at -1 and is raised before each comparison, so the first item is compared at
        // index 0.
        int idx = -1;
        for (ImageEntity item : items) {
            idx++;
            if (item.equals(target)) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        //noinspection ConstantConditions
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    /**
     * If the layout manager or the pressed view is missing, the method returns early and
     * targetChecked keeps its value from the previous drag.
     */
    @Override
    public void onSlidingStart(int position) {
        startIgnored = false;
        startPosition = position;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        View view = layoutManager.findViewByPosition(position);
        if (view == null) return;

        RecyclerView.ViewHolder itemHolder = recyclerView.getChildViewHolder(view);
        if (itemHolder instanceof ItemHolder) {
            targetChecked = !((ItemHolder) itemHolder).checked.isSelected();
        }
    }

    /**
     * Walks every position between the two ends, both included, and checks each visible item cell.
     * Example: a press at 5 with targetChecked true, then a callback from 3 to 8: since 3 < 8,
     * positions 3 and 4 lie below the press and become false, while 5 to 8 become true. Positions
     * whose view is off screen, or whose holder is not an ItemHolder, are left as they are.
     */
    @Override
    public void onSlidingCheck(int startPosition, int endPosition) {
        if (!selectManager.isSelectMode()) return;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int min = Math.min(startPosition, endPosition);
        int max = Math.max(startPosition, endPosition);
        for (int i = min; i <= max; i++) {
            boolean checked = targetChecked;
            // items behind the pressed position, seen from the drag direction, get the opposite state
            if (i < this.startPosition && startPosition < endPosition
                    || i > this.startPosition && startPosition > endPosition) {
                checked = !checked;
            }
            if (startIgnored && i == this.startPosition) continue;
            View view = layoutManager.findViewByPosition(i);
            if (view == null) continue;
            RecyclerView.ViewHolder itemHolder = recyclerView.getChildViewHolder(view);
            if (itemHolder instanceof ItemHolder) {
                ((ItemHolder) itemHolder).checkItem(checked);
            }
        }
    }

    @Override
    public void onSlidingEnd(int position) {
        // do nothing
    }

    /**
     * A non-empty payload, such as "check" from refreshAll or checkItem, skips the full bind and
     * its thumbnail load; refreshCheckState runs in both cases.
     */
    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        ItemHolder item = (ItemHolder) holder;

        if (payloads == null || payloads.isEmpty()) {
            item.bind(items.get(position));
        }

        item.refreshCheckState();
    }

    /**
     * At least one argument must be non-null: without a RecyclerView, it is looked up by id inside
     * the sliding layout.
     */
    public void init(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlidingCheckListener(this);
            this.selectManager.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            //noinspection ConstantConditions
            this.recyclerView = this.slidingLayout.findViewById(R.id.recyclerview);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * In select mode, retainSelected receives the new list so the selection can be matched against
     * it before the full redraw.
     */
    public void setItems(List<ImageEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The select mode flag ends up on for either argument. false clears the selection and true
     * resets it against the current items. exitSelectMode is the call that turns the flag off.
     */
    public void setSelectMode(boolean enabled) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!enabled) {
            selectManager.clear();
        } else {
            selectManager.resetSelection(items);
        }
        refreshAll();
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    public void exitSelectMode() {
        selectManager.setSelectMode(false);
        refreshAll();
    }

    public void enterSelectMode() {
        selectManager.setSelectMode(true);
        refreshAll();
    }

    /**
     * Covers every position with the "check" payload, so bindItem only refreshes checkmarks.
     */
    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public SelectionManager getSelectManager() {
        return selectManager;
    }

    @Override
    public void onSlidingStop() {
        // do nothing
    }

    /**
     * Both the whole cell and its select area send clicks and long presses to this holder.
     */
    private class ItemHolder extends SimpleHolder implements
            View.OnClickListener, View.OnLongClickListener {

        ImageEntity imageEntity;

        ClickAnimImageView album;
        ColorImageView checked;

        LinearLayout gifMark;

        LinearLayout videoMark;
        ImageView videoMarkIcon;
        TextView videoTime;

        ItemHolder(View itemView) {
            super(itemView);

            album = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));

            gifMark = itemView.findViewById(R.id.item_image_gif_view);

            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoMarkIcon = itemView.findViewById(R.id.item_image_mark);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);

            itemView.findViewById(R.id.item_select_layout).setOnClickListener(this);
            itemView.findViewById(R.id.item_select_layout).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void selectChange(boolean selected) {
            checked.setVisibility(View.VISIBLE);
            checked.setSelected(selected);
        }

        void bind(ImageEntity entity) {
            this.imageEntity = entity;

            ImageLoader.loadThumbnail(activity, entity, album);

            if (!entity.isImage()) {
                videoMark.setVisibility(View.VISIBLE);
                // For non-image entries the duration text is always set, while the icon's
                // visibility depends on AppConfig.maxRecentItems.
                videoMarkIcon.setVisibility(AppConfig.maxRecentItems < 5 ? View.VISIBLE : View.GONE);
                videoTime.setText(DateGroupUtils.formatDuration(entity.getDuration()));
            } else {
                videoMark.setVisibility(View.GONE);
            }

            gifMark.setVisibility(FileUtils.isGifEntity(entity) ? View.VISIBLE : View.GONE);

            refreshCheckState();
        }

        /**
         * Writes the state to the manager and updates the checkmark at once. A "check" rebind of
         * this cell then makes bindItem read the state back from the manager.
         */
        void checkItem(boolean checked) {
            selectManager.updateSelection(imageEntity, checked);
            this.checked.setSelected(checked);

            int position = getAdapterPosition();
            notifyItemChanged(position, "check");

            selectChange(checked);
        }

        /**
         * In select mode, a tap on the select area scrolls the cell into view and toggles it. Any
         * other tap opens the preview, in select form with the manager while select mode is on,
         * plain otherwise, and passes this cell's adapter position as the start index.
         */
        @Override
        public void onClick(View view) {
            album.startAlpha();

            if (selectManager.isSelectMode() && view.getId() == R.id.item_select_layout) {
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                checkItem(!checked.isSelected());
            } else {
                if (selectManager.isSelectMode()) {
                    PhotoPreviewActivity.openSelectActivity(
                            activity,
                            items,
                            selectManager,
                            getAdapterPosition()
                    );
                } else {
                    PhotoPreviewActivity.openPreviewActivity(
                            activity,
                            items,
                            getAdapterPosition(),
                            group,
                            false
                    );
                }
            }
        }

        /**
         * Acts only when select mode is off: it turns the mode on, selects this entry, sets
         * startIgnored so a following drag leaves this cell alone, and redraws all checkmarks,
         * with the scroll delayed by 500 ms. Returning true consumes the long press in both cases.
         */
        @Override
        public boolean onLongClick(View view) {
            album.startAlpha();

            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                startIgnored = true;
                selectManager.updateSelection(imageEntity, true);
                refreshAll();
                final int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500);
                }
            }
            return true;
        }

        /**
         * Outside select mode the checkmark is hidden. Inside it, the state comes from the
         * manager, not from the view.
         */
        void refreshCheckState() {
            if (selectManager.isSelectMode()) {
                selectChange(selectManager.isSelected(imageEntity));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }
}
