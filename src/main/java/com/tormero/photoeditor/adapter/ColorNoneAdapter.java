/*
 * Shows the palette from the color_palette array resource with an extra "none" item in front, so
 * item count is palette length plus one. Clicks send the position and color to the listener, with
 * color 0 for the none item. refreshCheckStates uses the "check" payload to redraw only the
 * strokes. The none item is highlighted when isNoneSelected is true. A swatch is highlighted when
 * the selected color equals the color its button shows.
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

public class ColorNoneAdapter extends RecyclerView.Adapter {

    private final GradientDrawable strokeDrawable;
    private AppCompatActivity activity;
    private ColorNoneListener listener;
    private int[] colors;

    public ColorNoneAdapter(AppCompatActivity activity, ColorNoneListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Read once here, so the palette stays fixed for the life of the adapter.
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
        // The "check" payload makes every row take the refreshCheckState-only path.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindColorHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    public void bindColorHolderWithPayloads(ColorHolder holder, int position, List<Object> payloads) {
        // Empty payloads go through the base adapter's default, which reaches the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length + 1;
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

    public interface ColorNoneListener {

        void onColorClick(int position, int color);

        int getSelectedColor();

        boolean isNoneSelected();
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public ColorHolder(View itemView) {
            super(itemView);

            colorButton = itemView.findViewById(R.id.color_button);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 is the none item. Palette items are offset by one, for example position 3
            // shows colors[2].
            if (position == 0) {
                colorButton.setStyle(0);
            } else {
                colorButton.setStyle(3);
                colorButton.setColor(colors[position - 1], false);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The none item sends 0 as its color. Choosing between none and the color is left to
            // the listener.
            listener.onColorClick(position, position == 0 ? 0 : colors[position - 1]);
        }

        public void refreshCheckState(int position) {
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? strokeDrawable : null);
            } else {
                // Compares against the color set on the button by the last full bind, which for
                // position p is colors[p - 1].
                boolean isSelected = listener.getSelectedColor() == colorButton.getColor();
                ((FrameLayout) itemView).setForeground(isSelected ? strokeDrawable : null);
            }
        }
    }
}
