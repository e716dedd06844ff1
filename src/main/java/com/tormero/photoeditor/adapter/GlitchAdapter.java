/*
 * Shows a list of glitch filters with thumbnails and names, where position 0 is drawn as the
 * "none" entry from fixed resources instead of from the Filter stored there. The selection lives
 * in the GlitchSelector: each row compares its filter to the selected one with equals, and a click
 * on a different filter passes both position and filter to the selector, then refreshes all rows
 * with a "check" payload so only the selection overlay is redrawn.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;

import java.util.List;

public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.GlitchHolder> {

    private List<Filter> glitches;
    private AppCompatActivity activity;
    private GlitchSelector selector;

    public GlitchAdapter(AppCompatActivity activity, List<Filter> glitchFilters, GlitchSelector selector) {
        this.activity = activity;
        this.glitches = glitchFilters;
        this.selector = selector;
    }

    @NonNull
    @Override
    public GlitchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GlitchHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_glitch, parent, false));
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull GlitchHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GlitchHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the base class; any payload only updates
        // the selection overlay.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.onRefresh(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return glitches == null ? 0 : glitches.size();
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivGlitchThumb;
        private TextView tvGlitchName;
        private ImageView ivSelectFrame;

        public GlitchHolder(@NonNull View item) {
            super(item);
            ivGlitchThumb = item.findViewById(AppResources.IdRes.iv_glitch_thumb);
            tvGlitchName = item.findViewById(AppResources.IdRes.tv_glitch_name);
            ivSelectFrame = item.findViewById(AppResources.IdRes.iv_select_frame);
            item.setOnClickListener(this);
        }

        public void onBind(int position) {
            // Row 0 ignores the stored filter for its image and text, but onClick and onRefresh
            // still read glitches.get(0), so the list needs an element at index 0 for those
            // comparisons.
            if (position == 0) {
                ivGlitchThumb.setImageResource(AppResources.DrawableRes.glitch_none_thumb);
                tvGlitchName.setText(AppResources.StringRes.glitch_none);
            } else {
                Filter glitchFilter = glitches.get(position);
                ivGlitchThumb.setImageResource(glitchFilter.getThumbResId());
                tvGlitchName.setText(glitchFilter.getName());
            }
            onRefresh(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the row that is already selected does nothing and triggers no refresh;
            // getSelectedGlitch must not return null here because equals is called on its result.
            if (!selector.getSelectedGlitch().equals(glitches.get(position))) {
                selector.setSelectedGlitch(position, glitches.get(position));
                refreshChecks();
            }
        }

        public void onRefresh(int position) {
            // Matching uses equals against the selector's filter rather than comparing positions.
            if (selector.getSelectedGlitch().equals(glitches.get(position))) {
                ivSelectFrame.setVisibility(View.VISIBLE);
                // The none row shows its own selected image on a transparent background; every
                // other row gets the selected background color with the shared selected overlay.
                if (position == 0) {
                    ivSelectFrame.setBackgroundColor(Color.TRANSPARENT);
                    ivSelectFrame.setImageResource(AppResources.DrawableRes.glitch_none_selected);
                } else {
                    ivSelectFrame.setBackgroundColor(ContextCompat.getColor(activity, AppResources.ColorRes.selected_background));
                    ivSelectFrame.setImageResource(AppResources.DrawableRes.glitch_selected);
                }
            } else {
                ivSelectFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the selection owner, which receives both the position and the filter on a
     * change.
     */
    public interface GlitchSelector {
        void setSelectedGlitch(int position, Filter glitchFilter);
        Filter getSelectedGlitch();
    }
}
