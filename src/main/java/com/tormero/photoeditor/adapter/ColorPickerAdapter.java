/*
 * Shows the preset colors from a resource array as swatches, plus one leading custom-color entry,
 * and reports taps to a listener. The listener holds the selection, not the adapter: every bind or
 * check refresh asks it for the selected color and whether the custom entry is chosen, then
 * outlines the matching item. The click handler does not refresh the outlines itself, so after a
 * selection changes the caller must run refreshCheckStates. That sends the "check" payload, which
 * redraws only the outline and the custom swatch color.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.ArrayRes;
import com.tormero.photoeditor.AppResources.ColorRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.view.ColorButton;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorHolder> {
    private AppCompatActivity activity;
    private OnColorSelectListener listener;
    private int[] colors;
    /**
     * One rounded outline, shared by every holder and set as the foreground of whichever item
     * counts as checked.
     */
    private final GradientDrawable checkedDrawable;

    public ColorPickerAdapter(AppCompatActivity activity, OnColorSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Adapter position p shows colors[p - 1], because position 0 is the custom entry; for
        // example, position 3 shows colors[2].
        colors = activity.getResources().getIntArray(ArrayRes.colorArray);

        checkedDrawable = new GradientDrawable();
        // The 20dp corner radius rounds the outline, and the stroke is 2dp in the primary color.
        int r = DensityUtils.dpToPx(activity, 20f);
        checkedDrawable.setStroke(DensityUtils.dpToPx(activity, 2f), ContextCompat.getColor(activity, ColorRes.colorPrimary));
        checkedDrawable.setCornerRadius(r);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemColor, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
        // A non-empty payload, the "check" marker from refreshCheckStates, means only the checked
        // state changed, so the preset color bound earlier is kept; an empty payload falls through
        // to the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // position 0 is the custom color entry
        return colors.length + 1;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int position, int newColor);

        int getSelectedColor();

        boolean isCustomColorChosen();
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorButton colorButton;

        public ColorHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(IdRes.colorButton);
            colorButton.setShape(1);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Preset items get their color here, once, because refreshCheckState compares the
            // selection against this stored color; the custom entry gets its color in
            // refreshCheckState instead.
            if (position == 0) {
                colorButton.setStyle(1);
            } else {
                colorButton.setStyle(3);
                colorButton.setColor(colors[position - 1], false);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The custom entry reports Color.TRANSPARENT as its color, and a preset reports its
            // array color.
            listener.onColorSelected(adapterPosition, adapterPosition == 0 ? Color.TRANSPARENT : colors[adapterPosition - 1]);
        }

        /**
         * The custom entry shows the listener's selected color and the outline only while a custom
         * color is chosen. A preset is outlined only when no custom color is chosen and its color
         * equals the selected one, so a color listed twice in the array outlines both items.
         */
        public void refreshCheckState(int adapterPosition) {
            if (adapterPosition == 0) {
                if (listener.isCustomColorChosen()) {
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(checkedDrawable);
                } else {
                    colorButton.setColor(Color.TRANSPARENT, false);
                    ((FrameLayout) itemView).setForeground(null);
                }
            } else {
                boolean isSelected = !listener.isCustomColorChosen() && listener.getSelectedColor() == colorButton.getColor();
                ((FrameLayout) itemView).setForeground(isSelected ? checkedDrawable : null);
            }
        }
    }
}
