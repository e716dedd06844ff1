/*
 * Lists albums as rows with a thumbnail, the bucket name and a formatted count, and a tap hands
 * the row's album to AddSelectPictureActivity.openAlbum. The album list is replaced wholesale
 * through setAlbums. dataType is fixed at construction and is only used when getAllImages asks
 * ImageRepository for each album's images.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AddSelectPictureActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.CountFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums to pick photos from; a tap opens the album's images in the picking screen.
 */
public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.AlbumHolder> {

    private final AddSelectPictureActivity activity;
    /**
     * Passed unchanged to ImageRepository.getImages for every album in getAllImages.
     */
    private final int dataType;
    /**
     * Never null: setAlbums turns null into an empty list, so getItemCount and getAllImages need
     * no check.
     */
    private List<GroupEntity> albums = new ArrayList<>();

    public SelectAlbumAdapter(AddSelectPictureActivity activity, int dataType) {
        this.activity = activity;
        this.dataType = dataType;
    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums == null ? new ArrayList<GroupEntity>() : albums;
        notifyDataSetChanged();
    }

    /** The images of every listed album, each once. */
    public List<ImageEntity> getAllImages() {
        // Duplicates across albums are dropped with List.contains, which compares by
        // ImageEntity.equals. Order is first seen: albums in list order, images in repository
        // order. Example: albums giving [a, b] and [b, c] yield a, b, c.
        List<ImageEntity> result = new ArrayList<>();
        for (GroupEntity album : albums) {
            // Images are fetched from the repository on every call; nothing is cached in the
            // adapter.
            for (ImageEntity entity : ImageRepository.getInstance().getImages(album, dataType)) {
                if (!result.contains(entity)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView count;
        GroupEntity album;

        AlbumHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_item_image);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            // The sdcard badge of the shared album row layout is always hidden in this picker.
            itemView.findViewById(R.id.album_item_sdcard).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity album) {
            this.album = album;
            ImageLoader.loadGroupThumbnail(activity, album, image);
            title.setText(album.getBucketName());
            // The label comes from the album entity's getCount through CountFormatter, not from
            // the repository's image list.
            count.setText(CountFormatter.format(album.getCount()));
        }

        @Override
        public void onClick(View v) {
            // album is the one from the latest bind, so a recycled holder opens the album it
            // currently shows.
            activity.openAlbum(album);
        }
    }
}
