/*
 * Shows a four-column grid of layouts from ShopLayoutAdapter together with a horizontal strip of
 * numbered group tabs, and keeps the two in step. currentIndex is the shared state. Scrolling the
 * grid recomputes it from the group of the first visible item. Tapping a tab sets it and jumps the
 * grid to that group's start. Either way every tab is re-bound with a "check" payload so only its
 * selected state changes, and the strip scrolls to the current tab; tab index i corresponds to
 * adapter group i + 1.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.adapter.ShopLayoutAdapter;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class ShopLayoutFragment extends BaseFragment {

    private RecyclerView rvLayout;

    private ShopLayoutAdapter shopLayoutAdapter;

    private RecyclerView rvIndex;

    private IndexAdapter typeAdapter;

    private GridLayoutManager layoutManager;
    private CenterLayoutManager centerLayoutManager;

    /**
     * Zero-based tab index of the selected group. It starts at 0, so the first tab is marked
     * before any scroll or tap.
     */
    private int currentIndex;


    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_shop_layout;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        rvLayout = view.findViewById(R.id.rv_layout);
        int spacing = DensityUtils.dp2px(mActivity, 8.0F);
        rvLayout.addItemDecoration(new GridSpacingDecoration(spacing));
        layoutManager = new GridLayoutManager(mActivity, 4);
        // Positions the adapter reports as group starts take all 4 spans, giving each group a
        // full-width first row. Every other item fills one of the four columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return shopLayoutAdapter.isGroupStart(position) ? 4 : 1;
            }
        });
        rvLayout.setLayoutManager(layoutManager);
        // The span lookup above reads shopLayoutAdapter. It is only asked for sizes during layout,
        // which cannot happen before this adapter is set on the grid.
        shopLayoutAdapter = new ShopLayoutAdapter(mActivity);
        rvLayout.setAdapter(shopLayoutAdapter);

        rvIndex = view.findViewById(R.id.rv_index);
        rvIndex.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        centerLayoutManager = new CenterLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvIndex.setLayoutManager(centerLayoutManager);
        typeAdapter = new IndexAdapter();
        rvIndex.setAdapter(typeAdapter);

        rvLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The adapter side counts groups from 1, hence the minus one. If the top visible
                // item belongs to group 3, targetIndex is 2, the tab labelled 3.
                int targetIndex = shopLayoutAdapter.getGroupOf(firstItemPosition) - 1;
                // Acting only on a change keeps small scrolls inside one group from rebinding
                // every tab and restarting the strip's smooth scroll.
                if (currentIndex != targetIndex) {
                    currentIndex = targetIndex;
                    typeAdapter.refreshAll();
                    centerLayoutManager.smoothScrollToPosition(rvIndex, new RecyclerView.State(), currentIndex);
                }
            }
        });
    }

    /**
     * Puts the first item of the given adapter group at the top of the grid with zero offset.
     * groupIndex uses the adapter's numbering, one above the tab index.
     */
    public void scrollItemToTopByGroup(int groupIndex) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int scrolledPosition = shopLayoutAdapter.getGroupStart(groupIndex);
        // Nothing to do when that item is already the first visible one, so tapping the current
        // group leaves the grid where it is.
        if (firstVisibleItem == scrolledPosition) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(scrolledPosition, 0);
    }

    class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvType;

        public TypeHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            tvType.setText(mActivity.getString(R.string.shop_layout_group, String.valueOf(position + 1)));
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // A tap makes this tab current, re-marks all tabs, then moves the grid to group
            // currentIndex + 1. The grid's scroll listener only acts again if getGroupOf reports a
            // different group for the new top item.
            currentIndex = getAdapterPosition();
            typeAdapter.refreshAll();
            scrollItemToTopByGroup(currentIndex + 1);
            centerLayoutManager.smoothScrollToPosition(rvIndex, new RecyclerView.State(), currentIndex);
        }

        public void refreshCheckState(int position) {
            boolean checked = currentIndex == position;
            tvType.setSelected(checked);
        }
    }

    public class IndexAdapter extends RecyclerView.Adapter<TypeHolder> {
        @NonNull
        @Override
        public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }

        public TypeHolder createTypeHolder(@NonNull ViewGroup parent, int viewType) {
            return new TypeHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_shop_layout_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
            bindTypeHolder(holder, position);
        }

        public void bindTypeHolder(@NonNull TypeHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            bindTypeHolderWithPayloads(holder, position, payloads);
        }

        public void bindTypeHolderWithPayloads(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind, which the base class routes to the
            // two-argument onBindViewHolder. The "check" payload only updates the selected state,
            // leaving the label as it is.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            // The strip has a fixed tab count that is not read from shopLayoutAdapter.
            return 18;
        }

        private void refreshAll() {
            // Marks every tab as changed with a payload, so RecyclerView rebinds through the
            // payload path instead of rebuilding each label.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
