/*
 * Binds a list of Filter items to rows that show an icon, a name and a value. The selected row
 * lives in the AdjustListener; the adapter only reads it through getSelectedPosition. A tap
 * reports the filter to the listener, then sends a "check" payload to all rows. That payload makes
 * each row rerun onRefresh, which updates colors and value visibility without rebinding the icon
 * or the name. The icon and name resource lists are fetched once in the constructor and read by
 * position.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;

import java.util.List;

public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustHolder> {

    private AppCompatActivity activity;
    private AdjustListener listener;
    private List<Filter> items;
    /**
     * Both resource lists are read by adapter position in onBind, so each must hold at least as
     * many entries as items.
     */
    private List<Integer> iconResIds;
    private List<Integer> nameResIds;
    /**
     * Colors are resolved once here; onRefresh applies them as the icon tint and as the text color
     * of both labels.
     */
    private int selectedColor;
    private int normalColor;

    public AdjustAdapter(AppCompatActivity activity, AdjustListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.iconResIds = EditorConfigs.getToolNameIds(false);
        this.nameResIds = EditorConfigs.getFilterNameIds(false);
        this.selectedColor = ContextCompat.getColor(activity, R.color.color_selected);
        this.normalColor = ContextCompat.getColor(activity, R.color.color_normal);
    }

    @Override
    public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdjustHolder(LayoutInflater.from(activity).inflate(R.layout.item_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(AdjustHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * A non-empty payload, such as the "check" marker from notifyCheckChanged, only reruns
     * onRefresh. An empty payload falls back to the full bind through onBind.
     */
    @Override
    public void onBindViewHolder(AdjustHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.onRefresh(position);
        }
    }

    /**
     * Keeps the given reference and redraws every row; a null list gives zero rows.
     */
    public void setItems(List<Filter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivAdjustThumb;
        private TextView tvAdjustName;
        private TextView tvAdjustValue;

        public AdjustHolder(View itemView) {
            super(itemView);
            ivAdjustThumb = itemView.findViewById(R.id.iv_adjust_thumb);
            tvAdjustName = itemView.findViewById(R.id.tv_adjust_name);
            tvAdjustValue = itemView.findViewById(R.id.tv_adjust_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a layout change is pending, so such
            // taps are dropped instead of calling items.get with an invalid index.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Filter filter = items.get(position);
            int defaultValue = FilterParams.getValue(filter);
            boolean neutral = FilterParams.isNeutral(filter);
            // Sets this row's value text at once, before the listener hears of the new selection.
            tvAdjustValue.setText(FilterParams.formatValue(defaultValue, neutral));

            // The listener must have recorded the new selection before notifyCheckChanged runs,
            // because onRefresh reads getSelectedPosition back from it.
            listener.onItemSelected(position, filter);
            notifyCheckChanged();
        }

        private void onBind(int position) {
            ivAdjustThumb.setImageResource(iconResIds.get(position));
            tvAdjustName.setText(nameResIds.get(position));

            onRefresh(position);
        }

        /**
         * The row whose position equals the listener's selected position gets selectedColor,
         * applied as an SRC_IN tint on the icon and as the text color of both labels. Every other
         * row gets normalColor.
         */
        private void onRefresh(int position) {
            if (listener.getSelectedPosition() == position) {
                ivAdjustThumb.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(selectedColor);
                tvAdjustValue.setTextColor(selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(normalColor);
                tvAdjustValue.setTextColor(normalColor);
            }

            Filter filter = items.get(position);
            boolean enable = FilterParams.isEnabled(filter);
            // The value is only hidden for enabled items that are not selected
            boolean gone = listener.getSelectedPosition() != position && enable;
            // INVISIBLE rather than GONE keeps the space the value label takes in the row.
            tvAdjustValue.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);

            if (!gone) {
                // For example, the selected row, or any row whose filter is not enabled, shows its
                // formatted value here.
                int progress = FilterParams.getValue(filter);
                boolean neutral = FilterParams.isNeutral(filter);
                tvAdjustValue.setText(FilterParams.formatValue(progress, neutral));
            }
        }
    }

    /**
     * The adapter never stores a selected index. getSelectedPosition must already reflect
     * onItemSelected by the time rows are refreshed.
     */
    public interface AdjustListener {

        void onItemSelected(int position, Filter filter);

        int getSelectedPosition();
    }
}
