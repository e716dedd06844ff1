/*
 * Shows the palette from the color_palette array resource after two leading items: a "none" item
 * at position 0 and a picker item at position 1, so palette indexes are offset by two. Clicks send
 * the position and color to the listener, with 0 as the color for both leading items. The "check"
 * payload from refreshCheckStates redraws only the highlight state. That state comes from three
 * listener queries: isNoneSelected, isPickerEnabled and getSelectedColor.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.view.ColorButton;

import java.util.List;

public class ColorNonePickerAdapter extends RecyclerView.Adapter {

    private final GradientDrawable strokeDrawable;
    private AppCompatActivity activity;
    private ColorNonePickerListener listener;
    private int[] colors;

    public ColorNonePickerAdapter(AppCompatActivity activity, ColorNonePickerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Loaded once in the constructor, and no setter replaces it later.
        colors = activity.getResources().getIntArray(R.array.color_palette);

        strokeDrawable = new GradientDrawable();

        int cornerRadius = DensityUtils.dp2px(activity, 4f);
        strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, R.color.selected_stroke));
        strokeDrawable.setCornerRadius(cornerRadius);
    }

    public ColorHolder createColorHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.item_color, parent, false));
    }

    public void refreshCheckStates() {
        // The non-empty payload sends each row to refreshCheckState without rebinding styles or
        // colors.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindColorHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    public void bindColorHolderWithPayloads(ColorHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload, the base adapter calls the two-argument onBindViewHolder, so a full
            // bind runs.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorHolder((ColorHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindColorHolderWithPayloads((ColorHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    public interface ColorNonePickerListener {

        void onColorClick(int position, int color);

        int getSelectedColor();

        boolean isNoneSelected();

        boolean isPickerEnabled();
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public ColorHolder(View itemView) {
            super(itemView);

            colorButton = itemView.findViewById(R.id.color_button);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Style 0 is used for the none item and style 1 for the picker. For example, position
            // 4 shows colors[2]. The picker's color is set later in refreshCheckState, not here.
            if (position == 0) {
                colorButton.setStyle(0);
            } else if (position == 1) {
                colorButton.setStyle(1);
            } else {
                colorButton.setStyle(3);
                colorButton.setColor(colors[position - 2], false);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Both leading items send color 0, and the listener tells them apart by position.
            if (position == 0 || position == 1) {
                listener.onColorClick(position, 0);
            } else {
                listener.onColorClick(position, colors[position - 2]);
            }
        }

        public void refreshCheckState(int position) {
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? strokeDrawable : null);
            } else if (position == 1) {
                // While the picker is off, its button shows 0 and no stroke. While it is on, it
                // shows the listener's selected color and always has the stroke.
                if (!listener.isPickerEnabled()) {
                    colorButton.setColor(0, false);
                    ((FrameLayout) itemView).setForeground(null);
                } else {
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(strokeDrawable);
                }
            } else {
                // A palette swatch is highlighted only when the picker is off, so the picker and a
                // matching swatch never show the stroke at the same time.
                boolean isSelected = !listener.isPickerEnabled() && listener.getSelectedColor() == colorButton.getColor();
                ((FrameLayout) itemView).setForeground(isSelected ? strokeDrawable : null);
            }
        }
    }
}
