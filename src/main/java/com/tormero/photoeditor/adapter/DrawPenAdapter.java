/*
 * Shows one text chip per pen and reports taps to a listener that holds the selected pen. Chip
 * names come from PenFactory.getToolIconIds(), and each name is matched by position to the Brush
 * at the same index in the given list. Each chip's selected flag switches both its background and
 * its text color, using state lists built once per holder. A tap reports the pen, then refreshes
 * every item through the "check" payload, which only re-checks the selection.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.tormero.photoeditor.AppResources.ColorRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.view.draw.brush.Brush;
import com.tormero.photoeditor.view.draw.PenFactory;

import java.util.List;

public class DrawPenAdapter extends RecyclerView.Adapter<DrawPenAdapter.PenHolder> {
    private GradientDrawable checkedDrawable;
    private AppCompatActivity activity;
    /**
     * The item count comes from this list, so pens must hold at least as many entries, in the same
     * order.
     */
    private List<Integer> penNameResIds;
    private List<Brush> pens;
    private OnPenSelectListener listener;

    public DrawPenAdapter(AppCompatActivity activity, List<Brush> pens, OnPenSelectListener listener) {
        this.activity = activity;
        this.pens = pens;
        this.listener = listener;

        penNameResIds = PenFactory.getToolIconIds();

        checkedDrawable = new GradientDrawable();
        checkedDrawable.setStroke(DensityUtils.dpToPx(activity, 2f), ContextCompat.getColor(activity, ColorRes.colorPrimary));
        checkedDrawable.setCornerRadius(DensityUtils.dpToPx(activity, 4f));
    }

    @Override
    public PenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PenHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemPen, parent, false));
    }

    @Override
    public void onBindViewHolder(PenHolder holder, int position, List<Object> payloads) {
        // A non-empty payload from refreshCheckStates only re-checks the selected flag, and the
        // name and pen bound earlier are kept.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public void onBindViewHolder(PenHolder holder, int position) {
        holder.bind(position);
    }

    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return penNameResIds.size();
    }

    public interface OnPenSelectListener {
        void onPenSelected(Brush pen);

        Brush getSelectedPen();
    }

    class PenHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private Brush pen;

        public PenHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(IdRes.penName);
            itemView.setOnClickListener(this);

            int radius = DensityUtils.dpToPx(activity, 20f);
            // Rounded 20dp fills in the pen background color and the primary color, combined by
            // StateDrawableUtil into one state drawable; the text colors are paired the same way
            // with white.
            tvName.setBackground(StateDrawableUtil.createStateDrawable(
                    GradientDrawables.createRoundedSolid(ContextCompat.getColor(activity, ColorRes.colorPenBackground), radius),
                    GradientDrawables.createRoundedSolid(ContextCompat.getColor(activity, ColorRes.colorPrimary), radius),
                    null
            ));
            tvName.setTextColor(StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(activity, ColorRes.colorText), Color.WHITE));
        }

        public void bind(int position) {
            // The list entry is used as a string resource id for the chip label.
            tvName.setText(penNameResIds.get(position));
            pen = pens.get(position);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            listener.onPenSelected(pen);
            // Refreshes every chip so the previously selected one is cleared.
            refreshCheckStates();
        }

        public void refreshCheckState(int adapterPosition) {
            // Compared by Brush.equals against the listener's selection.
            tvName.setSelected(pen.equals(listener.getSelectedPen()));
        }
    }
}
