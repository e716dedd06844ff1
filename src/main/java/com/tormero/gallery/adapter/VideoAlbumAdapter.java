/*
 * Shows video albums as a grid built on HeaderRecyclerAdapter, with one AlbumHolder per
 * GroupEntity, and drives a multi-select mode kept in a shared GroupSelection. A normal tap opens
 * the album, a long tap enters select mode with that album checked, and taps in select mode toggle
 * albums. Selection changes are pushed as a "check" payload to every row, so bindItem only
 * refreshes check marks and badges rather than reloading thumbnails.
 */
package com.tormero.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAdapter extends HeaderRecyclerAdapter {

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final RecyclerView recyclerView;
    private final GroupSelection selectionManager;
    /**
     * Replaced wholesale by setGroups and null until then, which getDataCount and getGroups treat
     * as empty.
     */
    private List<GroupEntity> groupList;

    public VideoAlbumAdapter(BaseActivity activity, RecyclerView recyclerView, GroupSelection selectionManager) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }

    @Override
    public int getDataCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_album_grid, null);
        return new AlbumHolder(view);
    }

    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        AlbumHolder albumHolder = (AlbumHolder) holder;
        // Any non-empty payload is treated as a check-state refresh, which reuses the groupEntity
        // stored by an earlier full bind.
        if (payloads != null && !payloads.isEmpty()) {
            albumHolder.refreshCheckState();
        } else {
            albumHolder.bind(groupList.get(position));
        }
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groupList = groups;
        notifyDataSetChanged();
    }

    // Group ids 2 and 10 are not counted as normal groups.
    boolean isSpecialViewType(int viewType) {
        return viewType == 2 || viewType == 10;
    }

    public void notifyCheckChanged() {
        // Covers every row, header included, with the same payload, so only check state is
        // redrawn.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public List<GroupEntity> getGroups() {
        // A null list is returned as a new empty list that the adapter does not keep.
        return groupList == null ? new ArrayList<>() : groupList;
    }

    public int countNormalGroups() {
        // Needs setGroups to have been given a list; for example, 8 groups with one id 2 and one
        // id 10 give 6.
        List<GroupEntity> groups = new ArrayList<>(groupList);
        int count = 0;
        for (GroupEntity entity : groups) {
            if (isSpecialViewType(entity.getId())) {
                ++count;
            }
        }
        return groupList.size() - count;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow rows rather than groups.
        return position;
    }

    private class AlbumHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView album;

        ColorImageView checked;

        TextView title;

        TextView count;

        ImageView sdCard;

        GroupEntity groupEntity;

        AlbumHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album_item_image);
            checked = itemView.findViewById(R.id.album_item_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
            sdCard = itemView.findViewById(R.id.album_item_sdcard);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbnail(activity, groupEntity, album);
            count.setText(activity.getString(R.string.brackets_format, groupEntity.getCount()));
            title.setText(groupEntity.getBucketName());
            // The group is stored before refreshCheckState, which reads it.
            this.groupEntity = groupEntity;
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            album.startAlpha();
            if (!selectionManager.isSelectMode()) {
                AlbumImageActivity.openAlbum(activity, groupEntity, AppConfig.MODE_MULTI);
            } else {
                // In select mode the tapped row is scrolled into view, then its selection flips
                // relative to what the check mark currently shows.
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean newChecked = !checked.isSelected();
                selectionManager.updateSelection(groupEntity, newChecked);
                notifyCheckChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            album.startAlpha();
            // A long tap acts only outside select mode: it switches the mode on, selects this
            // group and redraws check marks on every row.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.updateSelection(groupEntity, true);
                notifyCheckChanged();
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    // The scroll is posted 500 ms later using the position read now, so a row that
                    // moves in the meantime is not re-read.
                    final int delay = 500;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), delay);
                }
            }
            // Returning true always consumes the long press, so no click follows it.
            return true;
        }

        void refreshCheckState() {
            // The SD card badge needs the showSDLogo setting on, an album that is not built in,
            // and a path that FileUtils reports as on the SD card.
            boolean showSdcard = AppConfig.showSDLogo && !AlbumHelper.isBuiltInAlbum(groupEntity) && FileUtils.isSdCardPath(activity, groupEntity.getPath());
            sdCard.setVisibility(showSdcard ? View.VISIBLE : View.GONE);
            // In select mode the check mark shows, and both it and the row carry the selected
            // state; otherwise the mark hides and the row is unselected, which clears state left
            // over from reuse.
            if (selectionManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(groupEntity);
                checked.setSelected(selected);
                itemView.setSelected(selected);
            } else {
                checked.setVisibility(View.GONE);
                itemView.setSelected(false);
            }
        }
    }
}
