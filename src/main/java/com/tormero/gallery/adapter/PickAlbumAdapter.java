/*
 * Lists albums (GroupEntity) under a HeaderRecyclerAdapter so the user can pick one to choose an
 * image from. Each row shows the album thumbnail, an item count, the bucket name and, under
 * AppConfig.showSDLogo, an SD-card badge for albums that are not built in and live on removable
 * storage. Tapping a row opens that album through PickImageActivity.openAlbumForPick. The album
 * list is null until setGroups is called, and setGroups redraws everything with
 * notifyDataSetChanged.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.PickImageActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.CountFormatter;
import com.tormero.gallery.view.ClickAnimImageView;

import java.util.List;

public class PickAlbumAdapter extends HeaderRecyclerAdapter {

    private final BaseActivity activity;
    /**
     * Null until setGroups; getDataCount treats null as zero rows.
     */
    private List<GroupEntity> groups;

    public PickAlbumAdapter(BaseActivity activity){
        super();
        this.activity = activity;
    }


    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row's own layout_ attributes are not turned into
        // LayoutParams at inflate time.
        return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_album,
                null));
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an album's id changes whenever the list order changes.
        return position;
    }

    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        // Holders of view type 0 get no binding here.
        if (holder.getItemViewType() == 0) {
            return;
        }
        AlbumHolder albumHolder = (AlbumHolder) holder;
        // Rows are only rebound on a full bind; any payload leaves them untouched.
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind(groups.get(position));
        }
    }

    /**
     * Accepts null, which shows no rows.
     */
    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class AlbumHolder extends SimpleHolder implements View.OnClickListener {
        ClickAnimImageView album;
        GroupEntity groupEntity;
        ImageView sdCard;
        TextView title;
        TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album_item_image);
            sdCard = itemView.findViewById(R.id.album_item_sdcard);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbnail(activity, groupEntity, album);
            // Because of the && order, the SD card check runs only for albums that are not built
            // in, and only when showSDLogo is set.
            boolean showSdCard = AppConfig.showSDLogo
                    && !AlbumHelper.isBuiltInAlbum(groupEntity)
                    && FileUtils.isOnSdCard(activity, groupEntity.getPath());
            // The badge is set on every bind, so a recycled row never keeps a stale badge.
            sdCard.setVisibility(showSdCard ? View.VISIBLE : View.GONE);
            count.setText(CountFormatter.format(groupEntity.getCount()));
            title.setText(groupEntity.getBucketName());
            // Stored for onClick, which opens this album.
            this.groupEntity = groupEntity;
        }

        @Override
        public void onClick(View v) {
            album.startAlpha();
            PickImageActivity.openAlbumForPick(activity, groupEntity);
        }
    }
}
