/*
 * Backs a game grid. setGifts replaces the list and notifies, and getView reuses convertView
 * through a tagged ViewHolder that it rebinds to the gift at that position. Each holder is the
 * click listener of its own item view and acts on the gift most recently bound to it. A click
 * hides the badge, increments the gift's position counter, logs the event through WallReporter,
 * records the click on a background executor and tries to open the gift's URL, showing a toast if
 * that fails.
 */
package com.tormero.appwall.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.library.AppStoreUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.adv.AdResources;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.repository.GiftRepository;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.gift.GiftClickMapper;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.util.GiftTextUtils;

import java.util.List;

/**
 * 游戏列表适配器
 * 
 */
public class GameListAdapter extends BaseAdapter {

	private List<GiftEntity> gifts;
	private Activity activity;

	public GameListAdapter(Activity context) {
		this.activity = context;
	}

	/**
	 * 获取游戏
	 */
	public GiftEntity getGift(int position) {
		return gifts.get(position);
	}

	/**
	 * 设置游戏列表
	 */
	public void setGifts(List<GiftEntity> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that has not been set yet counts as zero items, so the grid requests no views
		// before setGifts.
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setGifts reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(AdResources.LayoutResourceIds.gift_game_item, null);
			holder = new ViewHolder(convertView);
			// The holder is stored in the tag so recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(getGift(position), position);
		return holder.itemView;
	}

	/**
	 * 游戏视图夹持器
	 */
	public class ViewHolder implements View.OnClickListener {

		public GiftEntity giftEntity;
		public int position;
		public View itemView;
		public ImageView iconView;
		public TextView titleView;
		public ImageView newView;

		public ViewHolder(View convertView) {
			itemView = convertView;
			iconView = (ImageView) convertView.findViewById(AdResources.ViewResourceIds.gift_item_icon);
			titleView = (TextView) convertView.findViewById(AdResources.ViewResourceIds.gift_item_title);
			newView = (ImageView) convertView.findViewById(AdResources.ViewResourceIds.gift_item_badge);
			convertView.setOnClickListener(this);
		}

		public void bind(GiftEntity giftEntity, int position) {
			this.giftEntity = giftEntity;
			this.position = position;
			titleView.setText(giftEntity.getTitle());
			// Indexes 0..2 get the hot badge and the rest the new badge; the badge is shown only
			// when GiftTextUtils.isNewGift is true.
			newView.setImageResource(giftEntity.getIndex() <= 2 ? AdResources.ColorResourceIds.gift_badge_hot : AdResources.ColorResourceIds.gift_badge_new);
			newView.setVisibility(GiftTextUtils.isNewGift(giftEntity) ? View.VISIBLE : View.GONE);
			ImageLoader.loadImage(iconView, giftEntity.getBannerUrl());
		}

		@Override
		public void onClick(View v) {
			// Hides the badge only on this view; the next bind sets its visibility again from
			// isNewGift.
			newView.setVisibility(View.GONE);
			giftEntity.setPosition(giftEntity.getPosition() + 1);
			WallReporter.logEventWithName(activity, giftEntity.getTitle(), giftEntity.getIndex());
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Recording runs off the UI thread, so the open attempt below does not wait
					// for it.
					GiftRepository.getInstance().recordClick(giftEntity, new GiftClickMapper());
				}
			});
			String url = giftEntity.getIconUrl();
			// When openUrlPreferringPlayStore returns false, a short toast reports the failure.
			if (!AppStoreUtil.openUrlPreferringPlayStore(activity, url)) {
				Toast.makeText(activity, AdResources.StringResourceIds.gift_open_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
