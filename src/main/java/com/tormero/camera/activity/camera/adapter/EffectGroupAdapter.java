/*
 * Lists effect groups, each row holding its own five-column grid of stickers backed by a
 * StickerItemAdapter. Every nested adapter gets the same effectType and sticker select listener.
 * The 64 dp spacing becomes the bottom offset of each grid's last row through GridItemDecoration.
 * setGroups rebinds everything, while a non-empty payload only asks each group to redraw its
 * sticker selection marks without swapping lists.
 */
package com.tormero.camera.activity.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.model.ui.EmptyRecyclerView;
import com.tormero.face.entity.EffectGroup;

import java.util.List;

public class EffectGroupAdapter extends RecyclerView.Adapter {
    private final int effectType;
    private final LayoutInflater inflater;
    private final Activity activity;
    private final StickerItemAdapter.StickerItemSelectListener selectListener;
    private final int spacing;
    private List<EffectGroup> groups;

    public EffectGroupAdapter(int effectType, Activity activity, StickerItemAdapter.StickerItemSelectListener selectListener) {
        this.effectType = effectType;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectListener = selectListener;
        // Converted once to pixels for the activity's density and shared by every group grid.
        this.spacing = DensityUtils.dp2px(activity, 64f);
    }

    public EffectGroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new EffectGroupHolder(inflater
                .inflate(R.layout.item_effect_group, parent, false));
    }

    public CharSequence getGroupTitle(int position) {
        // An out-of-range position returns the literal "Unknown" instead of throwing.
        if (CollectionUtil.isIndexOutOfBounds(groups, position)) {
            return "Unknown";
        }
        return groups.get(position).getLocalizedName(activity);
    }

    public List<EffectGroup> getGroups() {
        return groups;
    }

    public void bindGroup(EffectGroupHolder holder, int position) {
        holder.bindGroup(groups.get(position));
    }

    public void bindGroupWithPayload(EffectGroupHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload, whatever its content, only refreshes the nested stickers; the
        // group itself is not rebound.
        if (payloads.isEmpty()) {
            bindGroup(holder, position);
        } else {
            holder.refreshItems();
        }
    }

    public void setGroups(List<EffectGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(groups);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((EffectGroupHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindGroupWithPayload((EffectGroupHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    public class EffectGroupHolder extends RecyclerView.ViewHolder {

        private final EmptyRecyclerView recyclerView;
        private final StickerItemAdapter stickerAdapter;
        private EffectGroup group;

        /**
         * The grid, its decoration and its adapter are built once per holder; binding to another
         * group later only swaps the sticker list.
         */
        public EffectGroupHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.effect_item_recycler);

            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
            recyclerView.addItemDecoration(new GridItemDecoration(spacing));
            recyclerView.setEmptyView(itemView.findViewById(R.id.effect_item_empty));

            stickerAdapter = new StickerItemAdapter(inflater, effectType);
            stickerAdapter.setSelectListener(selectListener);
            recyclerView.setAdapter(stickerAdapter);
        }

        public void refreshItems() {
            if (stickerAdapter != null) {
                // StickerItemAdapter treats any non-empty payload, this "BORDER" one included, as
                // a request to update selection marks only, so icons and download listeners are
                // not rebound.
                stickerAdapter.notifyItemRangeChanged(0, stickerAdapter.getItemCount(), "BORDER");
            }
        }

        public void bindGroup(EffectGroup group) {
            this.group = group;
            // setStickerItems notifies a full data change on the nested adapter.
            stickerAdapter.setStickerItems(group.getStickers());
        }
    }
}
