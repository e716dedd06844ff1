/*
 * Feeds a sectioned grid from a list of image groups, each group becoming a header followed by its
 * images, with the counts coming from getSectionCount and getSectionItemCount. Which images are
 * ticked lives in the SelectionManager passed in, not in the adapter. A tap on an item or a header
 * tick changes that manager, and then refreshSelection rebinds every row with the "check" payload.
 * Item rows then only re-read their tick, while headers rebind fully. Data is replaced through
 * setGroups, which calls invalidateCache before notifyDataSetChanged.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.DateGroupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned grid for picking the photos to add to an album: a tap on an image ticks it in the
 * SelectionManager, a tap on a header ticks or unticks its whole group.
 */
public class SelectAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    /**
     * Marker for a rebind that should only update ticks; bindSectionItem treats any non-empty
     * payload list this way, not just this exact string.
     */
    private static final String PAYLOAD_CHECK = "check";

    private final BaseActivity activity;
    private final SelectionManager selector;
    /**
     * Never null: it starts empty and setGroups swaps a null argument for an empty list, so
     * getSectionCount can always call size.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();

    public SelectAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager selector) {
        this.activity = activity;
        this.selector = selector;
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups == null ? new ArrayList<ImageGroupEntity>() : groups;
        // Runs before the notify, so the rebind that notifyDataSetChanged starts does not meet the
        // old section layout.
        invalidateCache();
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return isHeaderPosition(position);
    }

    /**
     * Flattened again on every call through AlbumHelper, so getImageCount also pays for a full
     * flatten each time.
     */
    public List<ImageEntity> getAllImages() {
        return AlbumHelper.flattenImages(groups);
    }

    public int getImageCount() {
        return getAllImages().size();
    }

    public void refreshSelection() {
        // Spans every position, headers included, so a header's tick follows changes to its items
        // after a single-item tap.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_CHECK);
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).getImages().size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    /**
     * Payloads are ignored for headers: each bind sets the title again and recomputes the group
     * tick with containsAll.
     */
    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        ((HeaderHolder) holder).bind(groups.get(section));
    }

    @Override
    public void bindSectionItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ItemHolder item = (ItemHolder) holder;
        // An empty or null list means a fresh bind (thumbnail, video mark, tick); any payload,
        // such as PAYLOAD_CHECK, only re-reads the tick of the entity already bound.
        if (payloads == null || payloads.isEmpty()) {
            item.bind(groups.get(section).getImages().get(position));
        } else {
            item.refreshCheck();
        }
    }

    /**
     * Tick is on only when containsAll reports every image of the group as selected.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ColorImageView checked;
        ImageGroupEntity group;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
            checked = itemView.findViewById(R.id.item_header_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.item_header_checked_bg));
            // Only the tick takes taps here, not the whole header row.
            checked.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group) {
            this.group = group;
            title.setText(group.getTitle());
            checked.setSelected(selector.containsAll(group.getImages()));
        }

        @Override
        public void onClick(View v) {
            // Group toggle: if any image is unticked the whole group becomes ticked, otherwise all
            // are unticked. Example: 2 of 3 ticked gives select true, which ticks the third.
            boolean select = !selector.containsAll(group.getImages());
            for (ImageEntity entity : group.getImages()) {
                // Each image goes through updateSelection; the one refreshSelection after the loop
                // then redraws all rows once rather than once per image.
                selector.updateSelection(entity, select);
            }
            refreshSelection();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ColorImageView checked;
        final View videoMark;
        final TextView videoTime;
        ImageEntity entity;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            // The whole cell is the tap target here, unlike the header, where only the tick is.
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadThumbnail(activity, entity, image);
            // Anything isImage rejects shows the video mark, and only then is the duration text
            // written.
            videoMark.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            if (!entity.isImage()) {
                videoTime.setText(DateGroupUtils.formatDuration(entity.getDuration()));
            }
            refreshCheck();
        }

        void refreshCheck() {
            // Guards a payload rebind that reaches a holder before any full bind has set entity.
            if (entity != null) {
                checked.setSelected(selector.isSelected(entity));
            }
        }

        @Override
        public void onClick(View v) {
            // Flips this image; the full refreshSelection also rebinds the headers, so a group
            // tick turns on or off when this image completes or breaks it.
            selector.updateSelectionAndNotify(entity, !selector.isSelected(entity));
            refreshSelection();
        }
    }
}
