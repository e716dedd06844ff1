/*
 * Shows groups of images as a sectioned grid for picking a picture, with one header per
 * ImageGroupEntity followed by a cell for each of its images. setGroups swaps the data and clears
 * the base adapter's cache, and the section callbacks then read counts and entities straight from
 * the groups list. Tapping a cell saves it as an album cover when the host is a SetCoverActivity,
 * and otherwise passes it to ImageActions.pickImageResult. getSectionTitle maps an adapter
 * position back to its group's title for the section indexer.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.SetCoverActivity;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class PickAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> implements SectionIndexer {

    private final BaseActivity activity;
    /**
     * Starts as an empty list, so the grid has no sections until setGroups runs.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();

    public PickAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        // The list is stored by reference, then invalidateCache() lets the base class rebuild its
        // data from the new groups.
        this.groups = groups;
        invalidateCache();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // No bounds check is made, so section must be below groups.size().
        return groups.get(section).getImages().size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int headerType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_image_header_layout,
                        parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_image_layout,
                        parent, false));
    }

    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // Headers are only rebound on a full bind; a partial bind with any payload leaves the
        // title as it is.
        if (payloads == null || payloads.isEmpty()) {
            headerHolder.bind(groups.get(section), section);
        }

    }

    @Override
    public void bindSectionItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ItemHolder headerItem = (ItemHolder) holder;
        // Payloads are ignored here, so every bind reloads the thumbnail.
        headerItem.bind(groups.get(section).getImages().get(position));
    }

    @Override
    public String getSectionTitle(int position) {
        // resolvePosition yields the section index as its first element. An empty result, or a
        // section at or beyond groups.size(), gives an empty title. For example, a position that
        // resolves to section 2 returns groups.get(2).getTitle().
        if (resolvePosition(position).length > 0) {
            int section = resolvePosition(position)[0];
            if (section < groups.size()) {
                return groups.get(section).getTitle();
            }
        }
        return "";
    }


    /**
     * Static because it needs nothing from the adapter; it keeps the group and section index, but
     * only the title is shown.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder{
        int position;
        ImageGroupEntity groupEntity;
        TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
        }

        void bind(ImageGroupEntity groupEntity, int position) {
            this.groupEntity = groupEntity;
            this.position = position;
            title.setText(groupEntity.getTitle());
        }

    }

    /**
     * Inner class so the click can reach the adapter's activity.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageEntity imageEntity;
        ClickAnimImageView album;
        LinearLayout videoMark;
        ImageView videoMarkIcon;
        TextView videoTime;

        ItemHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.item_image_view);
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoMarkIcon = itemView.findViewById(R.id.item_image_mark);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            ImageLoader.loadThumbnail(activity, imageEntity, album);
            // For a non-image entry, the duration overlay is filled and shown. Its icon shows only
            // while AppConfig.maxRecentItems is below 5. An image hides the whole overlay, so a
            // recycled cell does not keep a previous video's mark.
            if (!imageEntity.isImage()) {
                videoTime.setText(DateGroupUtils.formatDuration(imageEntity.getDuration()));
                videoMarkIcon.setVisibility(AppConfig.maxRecentItems < 5 ? View.VISIBLE : View.GONE);
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The press animation runs before the result is handled, whichever branch is taken.
            album.startAlpha();
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).saveAlbumCover(imageEntity);
            } else {
                ImageActions.pickImageResult(activity, imageEntity);
            }
        }
    }
}
