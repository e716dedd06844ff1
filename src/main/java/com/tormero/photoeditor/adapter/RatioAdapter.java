/*
 * Shows a row of aspect-ratio choices, each an icon and a name tinted to show whether it is the
 * selected one. The OnRatioSelectListener holds the selection: taps report the holder's
 * RatioEntity, and each bind or refresh asks isRatioSelected to choose between the accent colour
 * and grey. refreshChecks asks again for every item through a "check" payload, which recolours the
 * cells without resetting icon or text.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.RatioEntity;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter {
    private AppCompatActivity activity;
    private int unselectedColor;
    private int selectedColor;
    /**
     * Used as given and must be non-null, since getItemCount calls size() directly.
     */
    private List<RatioEntity> ratios;
    private OnRatioSelectListener listener;

    public RatioAdapter(AppCompatActivity activity, List<RatioEntity> ratios, OnRatioSelectListener listener) {
        this.activity = activity;
        this.ratios = ratios;
        this.listener = listener;
        selectedColor = ContextCompat.getColor(activity, R.color.color_selected);
        // A fixed ARGB literal rather than a colour resource, unlike selectedColor.
        unselectedColor = 0xFF8E8E8E;
    }

    public RatioHolder createRatioHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatioHolder(LayoutInflater.from(activity).inflate(R.layout.item_ratio, parent, false));
    }

    public void refreshChecks() {
        // For example, with five ratios this rebinds positions 0 to 4 with the payload,
        // recolouring each cell.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindRatioHolder(@NonNull RatioHolder holder, int position) {
        holder.bind(position);
    }

    public void bindRatioHolderWithPayload(@NonNull RatioHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the base adapter; any payload only
        // recolours the cell using the entity stored at the last full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRatioHolder((RatioHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindRatioHolderWithPayload((RatioHolder) holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRatioHolder(parent, viewType);
    }

    class RatioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivIcon;
        private TextView tvName;
        private RatioEntity ratioEntity;

        public RatioHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Kept on the holder so that onClick and later payload refreshes use the item most
            // recently fully bound to this holder.
            ratioEntity = ratios.get(position);
            ivIcon.setImageResource(ratioEntity.getDrawableId());
            tvName.setText(ratioEntity.getRatioName());
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Only reports the choice; the listener decides which item counts as selected.
            listener.onRatioSelected(ratioEntity);
        }

        public void refreshCheckState(int position) {
            // Icon tint and text colour change together in both branches, so each cell shows one
            // consistent state.
            if (listener.isRatioSelected(ratioEntity)) {
                ivIcon.setColorFilter(selectedColor);
                tvName.setTextColor(selectedColor);
            } else {
                ivIcon.setColorFilter(unselectedColor);
                tvName.setTextColor(unselectedColor);
            }
        }
    }

    public interface OnRatioSelectListener {
        void onRatioSelected(RatioEntity entity);

        boolean isRatioSelected(RatioEntity entity);
    }
}
