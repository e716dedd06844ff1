/*
 * Shows albums in a list whose items are sized so that columnCount items plus part of another fit
 * the screen width, and opens an album when one is tapped. setAlbums keeps the caller's list and
 * redraws; with no list set, the adapter is empty.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ScreenUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.ClickAnimImageView;

import java.util.List;

public class SearchDefaultAlbumAdapter extends HeaderRecyclerAdapter {

    private List<GroupEntity> albums;
    private final BaseGalleryActivity activity;

    public SearchDefaultAlbumAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_search_default, parent, false));
    }

    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        AlbumHolder albumHolder = (AlbumHolder) holder;

        //1.Item宽度
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) albumHolder.mConstraintLayout.getLayoutParams();
        // Divides the screen width by columnCount plus half an item, or plus one and a half in
        // landscape; e.g. 3 columns on a 1080 px wide portrait screen give 1080 / 3.5, truncated
        // to 308 px.
        float width = AppConfig.columnCount + (ScreenUtils.isLandscapeContext(activity) ? 1.5f : 0.5f);
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(activity) / width);

        //2.加载数据
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind(albums.get(position));
        }
    }

    public void setAlbums(List<GroupEntity> albums) {
        // The list is kept by reference, not copied.
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AlbumHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener {

        ClickAnimImageView album; // 设置相册文件夹图片
        ConstraintLayout mConstraintLayout;
        TextView title;
        GroupEntity groupEntity;

        AlbumHolder(View itemView) {
            super(itemView);
            mConstraintLayout = (ConstraintLayout) itemView.findViewById(R.id.rootView);
            album = (ClickAnimImageView) itemView.findViewById(R.id.album_item_image);
            title = (TextView) itemView.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
        }

        /**
         * 绑定数据
         */
        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbnail(activity, groupEntity, album);
            title.setText(groupEntity.getBucketName());
            // Kept for the click handler, which opens this album.
            this.groupEntity = groupEntity;
        }

        @Override
        public void onClick(View v) {
            album.startAlpha();
            AlbumImageActivity.openAlbum(activity, groupEntity);
        }
    }
}
