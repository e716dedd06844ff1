/*
 * Lists background images by file path, loading each thumbnail through ImageLoader and showing a
 * check overlay on the row whose position equals the listener's selected index. A click passes the
 * position and path to the listener. It then refreshes only the overlays of all rows through the
 * "check" payload. Selection lives in the listener, so it must update the index inside
 * onImageSelected for the overlay to move.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.ImageLoader;

import java.util.List;

public class BgImageAdapter extends RecyclerView.Adapter<BgImageAdapter.BgImageHolder> {

    private AppCompatActivity activity;
    private List<String> paths;
    private ImageSelectListener listener;

    public BgImageAdapter(AppCompatActivity activity, List<String> paths, ImageSelectListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BgImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_image, parent, false));
    }

    /**
     * Rebinding with a payload skips the thumbnail reload in bind and only toggles each overlay.
     */
    public void refreshAllChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class BgImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageIcon;
        private ImageView imageSelect;

        public BgImageHolder(View itemView) {
            super(itemView);
            this.imageIcon = itemView.findViewById(R.id.image_icon);
            this.imageSelect = itemView.findViewById(R.id.image_select);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // refreshCheckState runs after the load so a recycled holder drops the overlay it
            // showed for its previous row.
            ImageLoader.loadWithCacheStrategy(activity, paths.get(position), imageIcon);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            listener.onImageSelected(position, paths.get(position));
            refreshAllChecks();
        }

        public void refreshCheckState(int position) {
            // Selection is by index, so if the paths list is reordered the overlay stays on the
            // position, not on the path.
            imageSelect.setVisibility(listener.getSelectedIndex() == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BgImageHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BgImageHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads fall through the base class to the full bind; any payload, such as
        // "check", only refreshes the overlay.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    public interface ImageSelectListener {

        int getSelectedIndex();

        void onImageSelected(int position, String imagePath);

    }

}
