/*
 * Shows a fixed int array of colors as swatches and highlights every swatch whose value equals the
 * listener's selected color. Clicks report the position and color to the listener. The listener
 * then changes its selection and calls refreshCheckStates, which re-runs only the highlight check
 * through the "check" payload. The shape value sets both the swatch shape and the corner radius of
 * the shared selection stroke.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.view.ColorButton;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {

    private final ColorSelectListener listener;
    private final GradientDrawable strokeDrawable;
    private BaseActivity activity;
    /**
     * Passed to every ColorButton when its holder is created. Shape 1 also gives the stroke a 20dp
     * radius instead of 4dp.
     */
    private int shape;
    private int[] colors;

    public ColorAdapter(BaseActivity activity, int shape, int[] colors, ColorSelectListener listener) {
        this.activity = activity;
        this.shape = shape;
        this.colors = colors;
        this.listener = listener;

        strokeDrawable = new GradientDrawable();

        int cornerRadius = DensityUtils.dp2px(activity, shape == 1 ? 20f : 4f);
        strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, R.color.selected_stroke));
        strokeDrawable.setCornerRadius(cornerRadius);
    }

    public ColorAdapter(BaseActivity activity, int[] colors, ColorSelectListener listener) {
        // Uses shape 0, so the stroke gets the 4dp radius.
        this(activity, 0, colors, listener);
    }

    public ColorHolder createColorHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.item_color, parent, false));
    }

    public void refreshCheckStates() {
        // Sends a non-empty payload, so bindColorHolderWithPayloads only updates the stroke.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindColorHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    public void bindColorHolderWithPayloads(ColorHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls back to the base adapter, which calls the two-argument
        // onBindViewHolder and runs a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    /**
     * The array must not be null, because getItemCount reads its length.
     */
    public void setColors(int[] colors) {
        this.colors = colors;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.length;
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

    public interface ColorSelectListener {

        void onColorClick(int position, int color);

        int getSelectedColor();
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public ColorHolder(View itemView) {
            super(itemView);

            colorButton = itemView.findViewById(R.id.color_button);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            colorButton.setColor(colors[position], false);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder that is being removed or rebound reports NO_POSITION, and this check
            // returns before that value is used to index the array.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onColorClick(position, colors[position]);
        }

        public void refreshCheckState(int position) {
            // The match is by color value, not by position, so if the array holds the same color
            // twice, both swatches show the stroke.
            boolean isSelected = listener.getSelectedColor() == colors[position];
            ((FrameLayout) itemView).setForeground(isSelected ? strokeDrawable : null);
        }
    }
}
