/*
 * Shows groups of similar images as a sectioned grid, with a selection mode held by its own
 * SelectionManager. A long press on a cell, enterSelectMode or setSelectMode turns selection on,
 * and then cells, group headers and drag gestures from a SlidingSelectLayout all update the
 * manager. After a change, refreshAll or a single notify sends the "check" payload so that bound
 * holders redraw only their check marks and keep their thumbnails. bindLayouts must run before any
 * drag or tap handling, because those paths use the stored RecyclerView. setSelectMode switches
 * the selection between the duplicate images, meaning every image after the first in each group,
 * and all images.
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
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.FileUtils;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.SectionIndexer;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class PictureSimilarPhotoAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder>
        implements SlidingSelectLayout.OnSlidingCheckListener, SectionIndexer {

    private final BaseGalleryActivity activity;
    /**
     * Created once per adapter; getSelectionManager exposes it, and it is passed to the preview
     * screen when a cell is tapped in select mode.
     */
    private final SelectionManager selectionManager;

    private List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * Set by bindLayouts; the drag callbacks use it without a null check.
     */
    private RecyclerView recyclerView;
    private SlidingSelectLayout slidingLayout;

    /**
     * Adapter position where the current drag began; onSlidingCheck compares each position against
     * it.
     */
    private int startPosition;
    /**
     * The checked state a drag applies on its starting side: the opposite of the first cell's
     * state when the drag began.
     */
    private boolean selectValue = false;

    public PictureSimilarPhotoAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager();
    }

    /* 获取重复的图片ImageEntity集合*/
    private List<ImageEntity> getDuplicateEntities() {
        // Collects each group's images after the first, and groups of one add nothing. For
        // example, groups of sizes 3, 1 and 2 give 2 + 0 + 1 = 3 entities.
        List<ImageEntity> duplicateEntities = new ArrayList<>(countAllItems() - getSectionCount());
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getImages().size() > 1) {
                duplicateEntities.addAll(groups.get(i).getImages().subList(1, groups.get(i).getImages().size()));
            }
        }
        return duplicateEntities;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int headerType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header,
                        parent, false));
    }

    @Override
    public void onSlidingStart(int index) {
        // Drags outside select mode change nothing.
        if (!selectionManager.isSelectMode()) {
            return;
        }
        startPosition = index;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // findViewByPosition returns null for a cell that is not laid out, and in that case
            // selectValue keeps its value from the previous drag.
            View item = layoutManager.findViewByPosition(index);
            if (item != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(item);
                if (holder instanceof ItemHolder) {
                    selectValue = !((ItemHolder) holder).checked.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlidingEnd(int position) {
    }

    @Override
    public void onSlidingStop() {
    }

    @Override
    public void onSlidingCheck(int start, int end) {
        if (!selectionManager.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int min = Math.min(start, end);
            int max = Math.max(start, end);
            for (int i = min; i <= max; i++) {
                // Cells on the far side of startPosition from the drag direction get the opposite
                // value. For example, with startPosition 5, selectValue true and a call of (3, 8),
                // cells 3 and 4 are unchecked and cells 5 to 8 are checked.
                boolean select = ((i < startPosition && start < end) || (i > startPosition && start > end)) ? !selectValue : selectValue;
                // Only cells currently laid out are updated; positions in the range that are off
                // screen are skipped.
                View item = layoutManager.findViewByPosition(i);
                if (item != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(item);
                    if (holder instanceof ItemHolder) {
                        ((ItemHolder) holder).checkItem(select);
                    }
                }
            }
        }
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Returns 0 for a section past the end instead of throwing.
        if (section < groups.size()) {
            return groups.get(section).getImages().size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent,
                false));
    }

    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // Any payload, whatever its value, only refreshes the header's check mark.
        if (payloads != null && !payloads.isEmpty()) {
            headerHolder.refreshCheckState();
        } else {
            headerHolder.bind(groups.get(section), section);
        }

    }

    @Override
    public void bindSectionItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ItemHolder headerItem = (ItemHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            headerItem.refreshCheckState();
        } else {
            // position is the index inside the group; ItemHolder keeps it as childPosition to find
            // its header later.
            headerItem.bind(groups.get(section).getImages().get(position), section, position);
        }
    }

    @Override
    public String getSectionTitle(int position) {
        if (resolvePosition(position).length > 0) {
            int section = resolvePosition(position)[0];
            if (section < groups.size()) {
                return groups.get(section).getTitle();
            }
        }
        return "";
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups;
        // In select mode, retainSelected is given every entity of the new groups before the cache
        // is cleared.
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelected(getAllEntities());
        }
        invalidateCache();
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int groupPosition;
        TextView title;
        ColorImageView checked;
        ImageGroupEntity groupEntity;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
            checked = itemView.findViewById(R.id.item_header_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.item_header_checked_bg));
            checked.setOnClickListener(this);
        }

        void bind(ImageGroupEntity groupEntity, int groupPosition) {
            this.groupEntity = groupEntity;
            this.groupPosition = groupPosition;
            title.setText(groupEntity.getTitle());
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // An unchecked header counts the group's selected images. If at most one image is left
            // unselected, the whole group is selected; otherwise the first image is deselected and
            // the rest selected. For example, in a group of 4, 3 selected gives 3 + 1 >= 4, so all
            // 4 are selected, while 1 selected gives the first deselected and images 2 to 4
            // selected. A group of one with nothing selected passes the test and is selected.
            if (!v.isSelected()) {
                // The group's images are copied before counting.
                ArrayList<ImageEntity> imageEntities = new ArrayList<>(groupEntity.getImages());
                int selectCount = 0;
                for (ImageEntity imageEntity : imageEntities) {
                    if (selectionManager.isSelected(imageEntity)) {
                        selectCount++;
                    }
                }
                if (selectCount + 1 >= imageEntities.size()) {
                    // 组中所有图片，除了第一项，都处于勾选状态时，切换组状态为全选状态
                    selectionManager.replaceSelection(groupEntity.getImages(), true);
                    checked.setSelected(true);
                } else {
                    // 非全选状态切换；第一个取消选中，其余选中
                    selectionManager.updateSelection(groupEntity.getImages().get(0), false);
                    selectionManager.replaceSelection(groupEntity.getImages().subList(1, groupEntity.getImages().size()), true);
                    checked.setSelected(false);
                }
            } else {
                // A checked header deselects every image in its group.
                v.setSelected(false);
                selectionManager.replaceSelection(groupEntity.getImages(), false);
            }
            // Redraws every check mark, since the group's cells change as well as the header.
            refreshAll();
        }

        /**
         * Outside select mode the header checkbox is hidden.
         */
        void refreshCheckState() {
            if (selectionManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                // The header shows as checked only when containsAll holds for all of the group's
                // images.
                checked.setSelected(selectionManager.containsAll(groupEntity.getImages()));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView album;
        ColorImageView checked;
        LinearLayout gifMark;
        LinearLayout videoMark;
        ImageView videoMarkIcon;
        TextView videoTime;
        ImageEntity imageEntity;
        /**
         * Index of this cell inside its group, set on each full bind.
         */
        private int childPosition;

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

        void bind(ImageEntity imageEntity, int position, int childPosition) {
            this.imageEntity = imageEntity;
            this.childPosition = childPosition;
            ImageLoader.loadThumbnail(activity, imageEntity, album);
            if (!imageEntity.isImage()) {
                videoTime.setText(DateGroupUtils.formatDuration(imageEntity.getDuration()));
                videoMarkIcon.setVisibility(AppConfig.maxRecentItems < 5 ? View.VISIBLE : View.GONE);
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
            // The GIF mark is set on every bind, so a recycled cell does not keep an old mark.
            gifMark.setVisibility(FileUtils.isGifEntity(imageEntity) ? View.VISIBLE : View.GONE);
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            album.startAlpha();
            // In select mode, only a tap on the select area toggles the cell. Any other tap, in
            // either mode, opens the preview on the flattened list of all groups, starting at this
            // entity's index.
            if (selectionManager.isSelectMode() && v.getId() == R.id.item_select_layout) {
                final int position = getAdapterPosition();
                // getAdapterPosition is negative when the holder has no current position, and then
                // no scroll happens.
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                checkItem(!checked.isSelected());
            } else {
                List<ImageEntity> allEntities = getAllEntities();
                if (selectionManager.isSelectMode()) {
                    // In select mode the preview shares this adapter's SelectionManager.
                    PhotoPreviewActivity.openSelectActivity(activity, allEntities, selectionManager, allEntities.indexOf(imageEntity));
                } else {
                    PhotoPreviewActivity.openPreviewActivity(activity, allEntities, allEntities.indexOf(imageEntity), null, false);
                }
            }
        }

        void checkItem(boolean checkItem) {
            selectionManager.updateSelection(imageEntity, checkItem);
            checked.setSelected(checkItem);
            // Cells of a group follow right after its header, so the header sits childPosition + 1
            // places above. For example, a cell at adapter position 13 with childPosition 2 gives
            // 13 - 2 - 1 = 10.
            int headerPosition = getAdapterPosition() - childPosition - 1;
            // The "check" payload makes the header only re-check whether its whole group is
            // selected.
            notifyItemChanged(headerPosition, "check");
        }

        @Override
        public boolean onLongClick(View v) {
            album.startAlpha();
            // A long press only acts when select mode is off: it turns select mode on, selects
            // this cell, redraws all check marks and, after 500 ms, scrolls to the cell.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.updateSelection(imageEntity, true);
                refreshAll();
                // The position is captured before the delay, so the scroll targets the cell's
                // position at the time of the press.
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        void refreshCheckState() {
            if (selectionManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                checked.setSelected(selectionManager.isSelected(imageEntity));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        refreshAll();
    }

    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        refreshAll();
    }

    public void refreshAll() {
        // Covers every header and cell; with the "check" payload, the bind methods only refresh
        // check state and do not reload thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindLayouts(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        // When slidingSelectLayout is given, this adapter becomes its drag listener and the
        // SelectionManager is given the layout.
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            this.slidingLayout.setOnSlidingCheckListener(this);
            this.selectionManager.setSlidingLayout(slidingLayout);
        }
        if (recyclerView == null) {
            // With no RecyclerView passed, it is looked up inside the sliding layout, so in that
            // case a sliding layout must have been bound.
            this.recyclerView = this.slidingLayout.findViewById(R.id.recyclerview);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public List<ImageEntity> getAllEntities() {
        // The flattened list is what preview indices are computed against.
        return AlbumHelper.flattenImages(groups);
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /**
     * 设置选择模式
     */
    public void setSelectMode(boolean selectAll) {
        // Always leaves select mode on. A false argument makes the selection all images when every
        // duplicate is already selected, and just the duplicates otherwise. A true argument
        // empties the selection.
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!selectAll) {
            if (selectionManager.containsAll(getDuplicateEntities())) {
                // 当前已选择重复内容，则选全部
                selectionManager.resetSelection(getAllEntities());
            } else {
                // 当前没有选中重复内容，则选重复
                selectionManager.resetSelection(getDuplicateEntities());
            }
        } else {
            selectionManager.clear();
        }
        refreshAll();
    }
}
