/*
 * Shows a list of gradient swatches, one per GradientColorEntity, and draws a frame over the one
 * the listener reports as selected. A click passes the position and entity to the listener, which
 * must record the new selection. Then every row is rebound with the "check" payload so only the
 * frame is redrawn. The selection is never stored here; it is read back from
 * GradientSelectListener.getSelectedColor on each refresh.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.view.ColorGradientButton;

import java.util.List;

public class BgGradientAdapter extends RecyclerView.Adapter<BgGradientAdapter.BgGradientHolder> {

    private AppCompatActivity activity;
    private List<GradientColorEntity> colors;
    private GradientSelectListener listener;

    public BgGradientAdapter(AppCompatActivity activity, List<GradientColorEntity> colors, GradientSelectListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BgGradientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgGradientHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_gradient, parent, false));
    }

    /**
     * Sends the "check" payload for every row, e.g. positions 0 to 4 for five colors, so the
     * payload overload of onBindViewHolder reruns only refreshCheckState and leaves the gradient
     * as it was set.
     */
    public void refreshAllChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class BgGradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorGradientButton colorGradientButton;
        private GradientColorEntity colorEntity;

        public BgGradientHolder(View itemView) {
            super(itemView);
            colorGradientButton = itemView.findViewById(R.id.color_gradient_button);
            colorGradientButton.setRadius(0);
            itemView.setOnClickListener(this);
        }

        /**
         * The entity is kept in colorEntity because onClick and refreshCheckState read it later
         * instead of going back to the list.
         */
        public void bind(int position) {
            colorEntity = colors.get(position);
            colorGradientButton.setGradientType(colorEntity.getGradientType());
            colorGradientButton.setOrientation(colorEntity.getOrientation());
            colorGradientButton.setColors(colorEntity.getColors());
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The listener must update its selected color inside onColorSelected, since
            // refreshAllChecks compares each row against getSelectedColor.
            listener.onColorSelected(position, colorEntity);
            refreshAllChecks();
        }

        public void refreshCheckState(int position) {
            // Matches by equals, not by position, so every entity equal to the selected one gets
            // the frame; the item layout root must be a FrameLayout for the cast below.
            Drawable foreground = colorEntity.equals(listener.getSelectedColor()) ? ContextCompat.getDrawable(activity, R.drawable.item_selected_frame) : null;
            ((FrameLayout) itemView).setForeground(foreground);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BgGradientHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BgGradientHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the base class routes to the
        // two-argument onBindViewHolder and so to bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    /**
     * Implemented by the owner of the selection; if getSelectedColor returns null, no row shows
     * the frame.
     */
    public interface GradientSelectListener {

        GradientColorEntity getSelectedColor();

        void onColorSelected(int index, GradientColorEntity color);

    }

}
