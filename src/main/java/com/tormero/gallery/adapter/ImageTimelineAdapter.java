/*
 * Shows images grouped into titled sections, with a header cell followed by that group's image
 * cells, on top of SectionedGridAdapter, whose bind callbacks receive a section index and a
 * position within that section. One SelectionManager holds the selection: image cells toggle
 * single entries, a header toggles its whole group, a long press turns select mode on, and
 * SlidingSelectLayout drags are applied through the OnSlidingCheckListener callbacks. A header's
 * checkmark depends on whether the manager holds every image of its group, so each item change
 * also re-notifies its header. Previews and the counters work on a flattened image list whose
 * indices leave out headers, unlike adapter positions. init must run before drags or scrolling.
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
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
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

public class ImageTimelineAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> implements SlidingSelectLayout.OnSlidingCheckListener, SectionIndexer {

    private final BaseActivity activity;
    /**
     * Kept exactly as passed to setGroups, without copying. Section counts, indexOf, binding and
     * getAllItems all read it directly.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * Read in each ItemHolder constructor, so a change affects only holders created afterwards; no
     * code in this class assigns it after initialization.
     */
    private boolean longClickEnabled = true;

    private RecyclerView recyclerView;
    private boolean targetChecked = false;
    /**
     * Adapter position of the cell where the current drag began, headers included.
     */
    private int pressedPosition;
    /**
     * While true, onSlidingCheck skips the pressed cell; onLongClick sets it after selecting that
     * cell, and onSlidingStart clears it.
     */
    private boolean startIgnored;

    private final SelectionManager selectManager;
    private SlidingSelectLayout slidingLayout;
    private GroupEntity group;

    public ImageTimelineAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectManager = new SelectionManager();
    }

    /**
     * Counts one slot per header plus one per image, so the result is an adapter position.
     * Example: groups A (3 images) and B (2 images), target is B's first image: header A is 0, A's
     * images are 1 to 3, header B is 4, so 5 is returned. With no match the result is -1.
     */
    public int indexOf(ImageEntity target) {
        int idx = -1;
        for (ImageGroupEntity group : groups) {
            idx++;
            for (ImageEntity item : group.getImages()) {
                idx++;
                if (item.equals(target)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // section must lie between 0 and getSectionCount() - 1, or groups.get throws.
        return groups.get(section).getImages().size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        //noinspection ConstantConditions
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        //noinspection ConstantConditions
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    /**
     * If the layout manager or the pressed view is missing, targetChecked keeps its value from the
     * previous drag.
     */
    @Override
    public void onSlidingStart(int position) {
        startIgnored = false;
        pressedPosition = position;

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
     * Header cells in the range are passed over because their holder is not an ItemHolder.
     * Example: a press at 5 with targetChecked false and a callback from 7 down to 2: since 7 > 2,
     * positions 6 and 7 lie past the press and become true, while 2 to 5 become false. Cells that
     * are off screen are not touched.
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
            if (i < pressedPosition && startPosition < endPosition
                    || i > pressedPosition && startPosition > endPosition) {
                checked = !checked;
            }
            if (startIgnored && i == pressedPosition) continue;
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
     * position is the index inside the section, and the holder keeps it so checkItem can find the
     * header. A payload triggers only a checkmark refresh, without the thumbnail load of a full
     * bind.
     */
    @Override
    public void bindSectionItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ItemHolder item = (ItemHolder) holder;

        if (payloads == null || payloads.isEmpty()) {
            item.bind(groups.get(section).getImages().get(position), position);
        } else {
            item.refreshCheckState();
        }
    }

    /**
     * A full bind sets the title and the check state; a payload only recomputes whether the whole
     * group is selected.
     */
    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderHolder header = (HeaderHolder) holder;

        if (payloads == null || payloads.isEmpty()) {
            header.bind(groups.get(section), section);
        } else {
            header.refreshCheckState();
        }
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
     * In select mode, retainSelected receives the flattened images of the new groups.
     * invalidateCache from the base class runs last.
     */
    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups;
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(this.getAllItems());
        }
        invalidateCache();
    }

    /**
     * The select mode flag ends up on for either argument. false clears the selection and true
     * resets it against all flattened images.
     */
    public void setSelectMode(boolean enabled) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!enabled) {
            selectManager.clear();
        } else {
            selectManager.resetSelection(this.getAllItems());
        }
        refreshAll();
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnLongClickListener {

        ImageEntity imageEntity;
        /**
         * Index of this entry within its section, set on each full bind; checkItem uses it to
         * locate the header.
         */
        private int childPosition;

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
            itemView.setOnClickListener(this);
            if (longClickEnabled) {
                itemView.findViewById(R.id.item_select_layout).setOnLongClickListener(this);
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(ImageEntity entity, int childPosition) {
            this.imageEntity = entity;
            this.childPosition = childPosition;

            ImageLoader.loadThumbnail(activity, entity, album);

            if (!entity.isImage()) {
                videoTime.setText(DateGroupUtils.formatDuration(entity.getDuration()));
                // For non-image entries the duration text is always set, while the icon's
                // visibility depends on AppConfig.maxRecentItems.
                videoMarkIcon.setVisibility(AppConfig.maxRecentItems < 5 ? View.VISIBLE : View.GONE);
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }

            gifMark.setVisibility(FileUtils.isGifEntity(entity) ? View.VISIBLE : View.GONE);

            refreshCheckState();
        }

        /**
         * Updates the manager and this checkmark directly, then notifies only the header with
         * "check" so its all-selected state is recomputed. Example: a header at 4 and this item
         * first in its section (childPosition 0) at 5 give 5 - 0 - 1 = 4.
         */
        void checkItem(boolean checked) {
            selectManager.updateSelection(imageEntity, checked);
            this.checked.setSelected(checked);
            // position of the section header this item belongs to
            int position = getAdapterPosition() - childPosition - 1;
            notifyItemChanged(position, "check");
        }

        /**
         * Apart from the toggle case, the preview gets the whole flattened list and this entry's
         * index in it, found with indexOf because the adapter position counts headers. If an entry
         * occurs twice, the first match wins.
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
                List<ImageEntity> entities = getAllItems();
                if (selectManager.isSelectMode()) {
                    PhotoPreviewActivity.openSelectActivity(
                            activity,
                            entities,
                            selectManager,
                            entities.indexOf(imageEntity)
                    );
                } else {
                    PhotoPreviewActivity.openPreviewActivity(
                            activity,
                            entities,
                            entities.indexOf(imageEntity),
                            group,
                            false
                    );
                }
            }
        }

        /**
         * Acts only when select mode is off: it turns the mode on, selects this entry, sets
         * startIgnored and redraws all checkmarks, with the scroll delayed by 500 ms. Returning
         * true consumes the press.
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
         * Leaving select mode clears the view's selected flag as well as hiding it.
         */
        void refreshCheckState() {
            if (selectManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                checked.setSelected(selectManager.isSelected(imageEntity));
            } else {
                checked.setSelected(false);
                checked.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section header with a title and a group checkmark; only the checkmark view listens for
     * clicks.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageGroupEntity groupEntity;
        TextView title;
        ColorImageView checked;
        int groupPosition;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
            checked = itemView.findViewById(R.id.item_header_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.item_header_checked_bg));
            checked.setOnClickListener(this);
        }

        void bind(ImageGroupEntity entity, int position) {
            this.groupEntity = entity;
            this.groupPosition = position;
            title.setText(entity.getTitle());
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of the clicked view's own flag. All of the group's
            // images and that state go to replaceSelection, and refreshAll then rebinds every cell
            // so item checkmarks follow.
            boolean checked = !v.isSelected();
            selectManager.replaceSelection(groupEntity.getImages(), checked);
            v.setSelected(checked);
            refreshAll();
        }

        /**
         * The header shows as checked only when containsAll reports that the manager holds every
         * image of the group.
         */
        void refreshCheckState() {
            if (selectManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                checked.setSelected(selectManager.containsAll(groupEntity.getImages()));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getSectionTitle(int sectionIndex) {
        // Only the first element of the resolvePosition result is used, as a group index. An empty
        // result, or an index past the last group, yields an empty title.
        if (resolvePosition(sectionIndex).length > 0) {
            int groupIndex = resolvePosition(sectionIndex)[0];
            if (groupIndex < groups.size()) {
                return groups.get(groupIndex).getTitle();
            }
        }
        return "";
    }

    public void exitSelectMode() {
        selectManager.setSelectMode(false);
        refreshAll();
    }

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

    public void enterSelectMode() {
        selectManager.setSelectMode(true);
        refreshAll();
    }

    /**
     * Builds a new flattened list on each call through AlbumHelper.flattenImages. onClick,
     * setGroups, setSelectMode and both counters each trigger a fresh pass.
     */
    public List<ImageEntity> getAllItems() {
        return AlbumHelper.flattenImages(groups);
    }

    /**
     * Counts entries for which isImage is false; with no groups the result is 0.
     */
    public int countVideos() {
        int count = 0;
        for (ImageEntity entity : getAllItems()) {
            if (!entity.isImage()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts entries for which isImage is true, walking a freshly flattened list.
     */
    public int countPhotos() {
        int count = 0;
        for (ImageEntity entity : getAllItems()) {
            if (entity.isImage()) {
                count++;
            }
        }
        return count;
    }
}
