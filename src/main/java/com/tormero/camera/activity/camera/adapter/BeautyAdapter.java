/*
 * Shows one group of beauty items from the shared FuDataHelper in a list and keeps each row's
 * selection marks current. setFilterType picks the data group and, through getItemViewType, the
 * row layout. A full bind fills in the icon, the name and the panel styling. A non-empty payload,
 * as sent by refreshStates, only recomputes the selection marks. A click goes to the
 * BeautySelectListener first and then triggers refreshStates, so anything the listener changed
 * shows at once; adjustable items take their selection from FuDataHelper and the others from this
 * adapter's selectedItem.
 */
package com.tormero.camera.activity.camera.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.beautycam.R;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.style.TagExplainer;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.BeautyItem;

import java.util.List;

public class BeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int beautyType;
    /**
     * Also returned as the view type of every row, so all rows share one layout at any time.
     */
    private int filterType;
    private List<BeautyItem> items;
    private PanelStyle tagSource;
    private BeautyItem selectedItem;
    private BeautySelectListener selectListener;

    public BeautyAdapter(LayoutInflater inflater, int beautyType) {
        this.inflater = inflater;
        this.beautyType = beautyType;
    }

    public void refreshStates() {
        // An empty list needs no notification; otherwise every row gets the "state" payload, so
        // only selection marks are redrawn and icons and names stay bound.
        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount(), "state");
        }
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;

        // Values 0, 1 and 2 choose the first three groups for beautyType; any other value,
        // negative ones included, falls through to the fourth group.
        if (filterType == 0) {
            this.items = FuDataHelper.getInstance().getFirstGroup(beautyType);
        } else if (1 == filterType) {
            this.items = FuDataHelper.getInstance().getSecondGroup(beautyType);
        } else if (2 == filterType) {
            this.items = FuDataHelper.getInstance().getThirdGroup(beautyType);
        } else {
            this.items = FuDataHelper.getInstance().getFourthGroup(beautyType);
        }

        // A full change is needed because both the list and the view type of every row may differ
        // after a switch.
        notifyDataSetChanged();
    }

    public void setSelectListener(BeautySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTagSource(PanelStyle tagSource) {
        this.tagSource = tagSource;
        notifyDataSetChanged();
    }

    public void setSelectedItem(BeautyItem selectedItem) {
        this.selectedItem = selectedItem;
        refreshStates();
    }

    public BeautyItem getSelectedItem() {
        return selectedItem;
    }

    public List<BeautyItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        return filterType;
    }

    /**
     * Left empty because all binding happens in the payload overload below, which this class
     * overrides.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind; any non-empty payload, whatever its content, only
        // refreshes the selection state.
        if (payloads.isEmpty()) {
            BeautyItem item = items.get(position);
            ((BeautyHolder) holder).setBeautyItem(item);
        } else {
            ((BeautyHolder) holder).onStateChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // viewType is always the current filterType: 2 and 3 get their own layouts and every other
        // value uses item_beauty. Each of the three layouts must hold the ids that BeautyHolder
        // looks up.
        if (viewType == 2) {
            return new BeautyHolder(inflater.inflate(
                    R.layout.item_beauty_filter, parent, false));
        } else if (viewType == 3) {
            return new BeautyHolder(inflater.inflate(
                    R.layout.item_filter, parent, false));
            // 默认是美颜道具
        } else {
            return new BeautyHolder(inflater.inflate(R.layout.item_beauty,
                    parent, false));
        }
    }

    public interface BeautySelectListener {
        void onBeautySelected(int position, BeautyItem item);
    }

    private class BeautyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TagExplainer {
        private ImageView mImageView;
        private TextView mTextView;
        protected BeautyItem mBeautyItem;
        private View mSelectView;

        public BeautyHolder(View itemView) {
            super(itemView);
            mSelectView = itemView.findViewById(R.id.beauty_item_select);
            mImageView = (ImageView) itemView
                    .findViewById(R.id.beauty_item_image);
            mTextView = (TextView) itemView
                    .findViewById(R.id.beauty_item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void explainTag(PanelStyle panelStyle, Object tag, View tagView) {
            if ("beautyItemImage".equals(tag)) {
                int tagTextPressedColor = panelStyle.getBackgroundColor();
                ColorStateList imageColorState = StateDrawableUtil.createTextColorStateList(
                        panelStyle.getTextColor(panelStyle.isBottomVisible()),
                        tagTextPressedColor);
                ImageViewCompat.setImageTintList((ImageView) tagView, imageColorState);
            } else if ("beautyItemText".equals(tag)) {
                int tagTextPressedColor = panelStyle.getBackgroundColor();
                ColorStateList textColorState = StateDrawableUtil.createTextColorStateList(
                        panelStyle.getTextColor(panelStyle.isBottomVisible()),
                        tagTextPressedColor);
                ((TextView) tagView).setTextColor(textColorState);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener runs before the refresh, so a selection it changes is drawn in the same
            // click.
            if (selectListener != null) {
                selectListener.onBeautySelected(getAdapterPosition(), mBeautyItem);
            }
            refreshStates();
        }

        public void onStateChanged() {
            // Used only in the non-adjustable branch, where the mark view shows for any item whose
            // value is not off.
            boolean selected = mBeautyItem.isValueNotOff();
            if (mBeautyItem.isAdjustable()) {
                // Selection of these items is kept by the shared data helper
                boolean selectedItem = FuDataHelper.getInstance().getSelectedBeauty(beautyType).equals(mBeautyItem);
                // An adjustable row is highlighted when it equals the helper's selected beauty,
                // and its mark view is shown only when it is not that item.
                ViewBackgroundUtil.setSelected(itemView, selectedItem);
                ViewBackgroundUtil.setVisible(mSelectView, !selectedItem);
            } else {
                // Highlight and mark are independent here: an item whose value is not off but
                // which is not selectedItem shows the mark without the highlight.
                boolean selectedItem = mBeautyItem.equals(BeautyAdapter.this.selectedItem);

                ViewBackgroundUtil.setSelected(itemView, selectedItem);
                ViewBackgroundUtil.setVisible(mSelectView, selected);
            }
        }

        public void setBeautyItem(BeautyItem item) {
            mBeautyItem = item;
            mImageView.setImageResource(item.getIconId());

            mTextView.setText(item.getNameId());

            // State is set before styling, and styling is applied only once a tagSource exists;
            // setTagSource rebinds every row so the styles reach rows that were already shown.
            onStateChanged();

            if (tagSource != null) {
                StyleFactory.applyToTags(itemView, tagSource, this);
            }
        }
    }
}
