/*
 * Lists recommended search sections by title and passes a tapped section to the listener.
 * setClickEnabled dims every item to 0.2 alpha and blocks taps while clicks are off. Both it and
 * setItems rebind the whole list.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageSection;

import java.util.List;

public class SearchRecommendAdapter extends HeaderRecyclerAdapter {

    /**
     * Read when binding, to set the alpha, and again at tap time, so taps are blocked as soon as
     * it is turned off.
     */
    private boolean clickEnabled = true;
    private List<ImageSection> items;

    private final BaseGalleryActivity activity;
    private final RecommendClickListener listener;

    public SearchRecommendAdapter(BaseGalleryActivity activity, RecommendClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        ItemHolder itemHolder = (ItemHolder) holder;
        ImageSection item = items.get(position);
        // The holder remembers its section so that a click reports the one last bound.
        itemHolder.mItem = item;
        itemHolder.mTextView.setText(item.getTitle());

        itemHolder.itemView.setAlpha(clickEnabled ? 1.0f : 0.2f);
    }

    public void setItems(List<ImageSection> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
        notifyDataSetChanged();
    }

    class ItemHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener {

        TextView mTextView;
        ImageSection mItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.history_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if (clickEnabled && listener != null) {
                listener.onRecommendClick(mItem);
            }
        }
    }

    public interface RecommendClickListener {
        void onRecommendClick(ImageSection entity);
    }
}
