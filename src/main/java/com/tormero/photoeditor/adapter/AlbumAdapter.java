/*
 * Shows Album entries as rows with a thumbnail, a name and a count, and passes each tap to an
 * AlbumListener together with the bound album. What a row shows depends on its bucket id. Id -101
 * gets a fixed drawable with an empty count. For id -100, the thumbnail and the count come from
 * the listener's getSelectedPosition and getPhoto rather than from the album. A non-empty payload
 * calls refreshCheck instead of a full bind.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.utils.ImageLoader;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    
    private AppCompatActivity activity;
    private AlbumListener listener;
    private List<Album> albums;
    
    public AlbumAdapter(AppCompatActivity activity, AlbumListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    
    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false));
    }
    
    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position));
    }
    
    /**
     * A non-empty payload only calls refreshCheck; an empty one falls back to the full bind
     * through bind.
     */
    @Override
    public void onBindViewHolder(AlbumHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheck();
        }
    }
    
    /**
     * Keeps the given reference and redraws every row; a null list gives zero rows.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }
    
    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private ImageView albumThumb;
        private TextView albumName;
        private TextView albumCount;
        private View viewSelect;
        /**
         * Set by bind so that a tap reports the album this holder currently shows.
         */
        private Album album;
        
        public AlbumHolder(View itemView) {
            super(itemView);
            albumThumb = itemView.findViewById(R.id.album_thumb);
            albumName = itemView.findViewById(R.id.album_name);
            albumCount = itemView.findViewById(R.id.album_count);
            viewSelect = itemView.findViewById(R.id.view_select);
            
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
            listener.onAlbumSelected(getAdapterPosition(), album);
        }
        
        public void bind(Album album) {
            this.album = album;
            // Any id other than -100 and -101 loads its thumbnail from getBucketPath and shows
            // getCount as the count.
            if (album.getBucketId() != -100) {
                long id = album.getBucketId();
                if (id == -101) {
                    ImageLoader.loadResourceInto(activity, R.drawable.ic_album_extra, albumThumb);
                    albumName.setText(album.getBucketDisplayName());
                    albumCount.setText("");
                } else {
                    ImageLoader.loadThumbnail(activity, album.getBucketPath(), albumThumb);
                    albumName.setText(album.getBucketDisplayName());
                    albumCount.setText(String.valueOf(album.getCount()));
                }
            } else {
                // A selected position of 0 shows the default drawable. Any other value loads the
                // listener's photo, so getPhoto must return non-null then. The same number is
                // printed as the count; for example, 3 prints "3".
                int index = listener.getSelectedPosition();
                if (index == 0) {
                    ImageLoader.loadResourceInto(activity, R.drawable.ic_album_default, albumThumb);
                } else {
                    Photo photo = listener.getPhoto();
                    ImageLoader.loadThumbnail(activity, photo.getData(), albumThumb);
                }

                albumName.setText(album.getBucketDisplayName());
                albumCount.setText(String.valueOf(listener.getSelectedPosition()));
            }
            
            // Every full bind ends with the same step that payload updates run.
            refreshCheck();
        }
        
        public void refreshCheck() {
        }
    }
    
    public interface AlbumListener {
        void onAlbumSelected(int position, Album album);

        int getSelectedPosition();

        Photo getPhoto();
    }
}
