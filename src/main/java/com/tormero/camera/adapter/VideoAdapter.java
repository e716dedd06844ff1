/*
 * Lists video entries as thumbnails with duration labels and hands the tapped entry to the owning
 * VideoSelectActivity. Rows come from the list given to setItems. Each row is an ImageHolder
 * inflated from select_video_item that binds one entry and handles its own clicks.
 */
package com.tormero.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.VideoSelectActivity;
import com.tormero.camera.utils.ImageLoader;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.DateGroupUtils;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    private VideoSelectActivity activity;
    /**
     * Null until setItems is called; getItemCount treats that as an empty list.
     */
    private List<ImageEntity> items;

    public VideoAdapter(VideoSelectActivity activity) {
        this.activity = activity;
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mSelectVideo;
        private TextView mVideoDurationTextView;

        public ImageHolder(View itemView) {
            super(itemView);
            mSelectVideo = itemView.findViewById(R.id.select_video);
            mVideoDurationTextView = itemView.findViewById(R.id.item_image_mark_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the holder has no current position, for example
            // during removal, so such clicks are ignored; otherwise the tapped entity goes to the
            // activity.
            int adapterPosition = getAdapterPosition();
            if (getAdapterPosition() >= 0) {
                activity.notifyAddPath
                        (items.get(adapterPosition));
            }
        }

        public void bind(ImageEntity item) {
            // Shows the entity's duration as formatted text and loads the thumbnail from its path
            // into the image view.
            mVideoDurationTextView.setText(DateGroupUtils.formatDuration(item.getDuration()));
            ImageLoader.loadImage(activity, item.getPath(), mSelectVideo);
        }
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(
                LayoutInflater.from(activity).inflate(R.layout.select_video_item, parent, false));
    }

    public void bindImageHolder(ImageHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setItems(List<ImageEntity> items) {
        // Keeps the given list itself and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ImageHolder instances.
        bindImageHolder((ImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
