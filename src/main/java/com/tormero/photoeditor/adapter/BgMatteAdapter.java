/*
 * Lists matte swatches from the drawable ids in EditorConfigs.toolIconIds, one row per id. Each id
 * is drawn as the row's background, and the selection frame is drawn as its image on top. A click
 * passes the position and drawable id to the listener, then refreshes every row's frame with the
 * "check" payload. The selected position is read from MatteSelectListener.getSelectedIndex on each
 * refresh and is not kept here.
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
import com.tormero.photoeditor.utils.EditorConfigs;

import java.util.List;

public class BgMatteAdapter extends RecyclerView.Adapter<BgMatteAdapter.BgMatteHolder> {

    private AppCompatActivity activity;
    private MatteSelectListener listener;

    public BgMatteAdapter(AppCompatActivity activity, MatteSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BgMatteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgMatteHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_matte, parent, false));
    }

    public void refreshAllChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // The row count follows the array length, so adding an id to toolIconIds adds a row with
        // no change here.
        return EditorConfigs.toolIconIds.length;
    }

    class BgMatteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public BgMatteHolder(View itemView) {
            super(itemView);
            // The item layout's root must be an ImageView, or this cast fails when a holder is
            // created.
            this.imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The swatch goes in the background so the image slot stays free for the selection
            // frame set in refreshCheckState.
            imageView.setBackgroundResource(EditorConfigs.toolIconIds[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The listener must store the new index inside onMatteSelected, since refreshAllChecks
            // compares each row against getSelectedIndex.
            listener.onMatteSelected(position, EditorConfigs.toolIconIds[position]);
            refreshAllChecks();
        }

        public void refreshCheckState(int position) {
            if (listener.getSelectedIndex() == position) {
                imageView.setImageResource(R.drawable.item_selected_frame);
            } else {
                // Clearing the image removes the frame a recycled holder may still show from the
                // previously selected row.
                imageView.setImageDrawable(null);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull BgMatteHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BgMatteHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind through the base class; the "check" payload only redraws
        // the frame.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    public interface MatteSelectListener {

        int getSelectedIndex();

        void onMatteSelected(int position, int matteRes);

    }

}
