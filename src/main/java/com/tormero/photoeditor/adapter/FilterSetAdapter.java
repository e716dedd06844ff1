/*
 * Shows the filter groups from an EffectListFactory as a list of text labels and highlights the
 * row whose position the FilterSetSelector reports. The selector owns the selection; the adapter
 * keeps no selected index of its own and reads it on every bind. A click writes the clicked
 * position to the selector and then rebinds all rows with a "check" payload, so only the selected
 * state is redone and the text is left alone.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.model.filter.group.FilterGroup;

import java.util.List;

public class FilterSetAdapter extends RecyclerView.Adapter<FilterSetAdapter.FilterSetHolder> {

    private AppCompatActivity activity;
    /**
     * Read from getMenuEntries once at construction; there is no setter to replace it later.
     */
    private final List<FilterGroup> filterSets;
    private FilterSetSelector selector;

    public FilterSetAdapter(AppCompatActivity activity, EffectListFactory entries, FilterSetSelector selector) {
        this.activity = activity;
        this.filterSets = entries.getMenuEntries();
        this.selector = selector;
    }

    @NonNull
    @Override
    public FilterSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterSetHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_filter_set, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterSetHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterSetHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which the base class routes to the two-argument
        // onBindViewHolder; any payload, such as the "check" sent by refreshChecks, only
        // recomputes the selected state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.setUpBorder(position);
        }
    }

    public void refreshChecks() {
        // Every row gets the payload because the previously selected row has to be cleared as well
        // as the new one marked.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return filterSets.size();
    }

    class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvType;
        private FilterGroup filterSet;

        public FilterSetHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvType = itemView.findViewById(AppResources.IdRes.tv_type);
        }

        public void bind(int position) {
            // The group is kept per row, but selection is tracked by position, not by group.
            filterSet = filterSets.get(position);
            tvType.setText(filterSet.getName());
            setUpBorder(position);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no longer
            // in the adapter's data, and that value is handed to the selector as is.
            selector.setSelectedPosition(getAdapterPosition());
            refreshChecks();
        }

        public void setUpBorder(int position) {
            // Only the View selected flag is set; how a selected label looks is decided by the
            // item layout's resources.
            tvType.setSelected(selector.getSelectedPosition() == position);
        }
    }

    /**
     * Implemented by whoever owns the selection: the adapter reads it on every bind and writes it
     * on click.
     */
    public interface FilterSetSelector {
        void setSelectedPosition(int position);
        int getSelectedPosition();
    }
}
