/*
 * Shows a list of gifts as reusable rows, each built from one layout, with a title, an icon loaded
 * from the gift's banner URL and an optional "new" or "hot" badge. Each row's views are looked up
 * once and kept in a holder stored in the row's tag, so a recycled row only needs bind. Clicking a
 * row hides its badge and reports the gift to the app wall manager singleton. setGifts swaps in a
 * whole new list and refreshes the list view.
 */
package com.tormero.appwall.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.CollectionUtil;
import com.tormero.adv.AdResources;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.util.GiftTextUtils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Kept by reference, not copied, so a caller changing this list changes what the next refresh
     * shows.
     */
    private List<GiftEntity> gifts;

    public GiftAdapter(Activity activity) {
        this.activity = activity;
    }

    public GiftEntity getGift(int position) {
        // Throws if position is outside the list, and with a NullPointerException if setGifts has
        // not been called yet.
        return gifts.get(position);
    }

    public void setGifts(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtil.size(gifts);
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across a setGifts call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftAdapter.ViewHolder viewHolder;
        // First use of a row inflates the layout and attaches a holder; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(AdResources.layout.app_wall_awall_app_item_wall, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftAdapter.ViewHolder) convertView.getTag();
        }

        // bind resets every per-row value, including badge visibility, so a recycled row never
        // keeps the previous gift's badge.
        viewHolder.bind(getGift(position), position);

        return viewHolder.itemView;
    }

    public class ViewHolder implements View.OnClickListener {
        public View itemView;
        public ImageView iconView;
        public TextView titleView;
        public ImageView newView;
        public int position;
        public GiftEntity giftEntity;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(AdResources.id.awall_adv_id_icon);
            titleView = (TextView) itemView.findViewById(AdResources.id.awall_adv_id_text);
            newView = (ImageView) itemView.findViewById(AdResources.id.awall_adv_id_new);
            // The holder is the click listener, so a click acts on whichever gift was bound last.
            itemView.setOnClickListener(this);
        }

        public void bind(GiftEntity giftEntity, int position) {
            this.giftEntity = giftEntity;
            this.position = position;

            titleView.setText(giftEntity.getTitle());

            // flags[0] marks a new gift, flags[1] a hot one
            boolean[] flags = GiftTextUtils.getBadgeFlags(giftEntity);
            // "New" wins over "hot": with both flags true only the new icon is shown.
            if (flags[0]) {
                newView.setImageResource(AdResources.drawable.ic_wall_new);
                newView.setVisibility(View.VISIBLE);
            } else if (flags[1]) {
                newView.setImageResource(AdResources.drawable.ic_wall_hot);
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            ImageLoader.load(iconView, giftEntity.getBannerUrl());
        }

        @Override
        public void onClick(View v) {
            // Only hides the badge on this view; the next bind recomputes it from the flags, so it
            // can come back.
            newView.setVisibility(View.GONE);
            AppWallManager.getInstance().onGiftClicked(giftEntity);
        }
    }
}
