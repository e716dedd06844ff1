/*
 * Shows a grid of sticker thumbnails from a list of path strings and reports the tapped path to
 * the listener. Nothing appears until setData is called, because before that the item count is
 * zero. The cached flag passed with the data decides which ImageLoader method every holder uses,
 * so one call switches the whole list between the two loading strategies.
 */
package com.tormero.photoeditor.ui.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.square.SquareImageView;

import java.util.List;

public class DownloadStickerAdapter extends RecyclerView.Adapter<DownloadStickerAdapter.DownloadStickerHolder> {

    private AppCompatActivity activity;
    private OnStickerClickListener listener;

    private List<String> items;


    /**
     * Set only together with the items in setData and read by each holder at bind time, so its
     * value applies to the whole list at once.
     */
    private boolean cached;

    public DownloadStickerAdapter(AppCompatActivity activity, OnStickerClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public DownloadStickerHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new DownloadStickerHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_download_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadStickerHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setData(List<String> items, boolean cached) {
        this.items = items;
        this.cached = cached;
        // The whole list is swapped, so every row is rebound rather than working out item-level
        // changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class DownloadStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SquareImageView stickerThumb;

        /**
         * Holds the path from the latest bind, so a click reports the item this recycled holder
         * shows now and not an earlier one.
         */
        private String path;

        public DownloadStickerHolder(View itemView) {
            super(itemView);
            stickerThumb = itemView.findViewById(AppResources.IdRes.sticker_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            if (cached) {
                ImageLoader.loadWithCacheStrategy(activity, path, stickerThumb);
            } else {
                ImageLoader.loadDefault(activity, path, stickerThumb);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener is required: it is set once in the constructor and called with no null
            // check.
            listener.onStickerClick(path);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(String path);
    }
}
