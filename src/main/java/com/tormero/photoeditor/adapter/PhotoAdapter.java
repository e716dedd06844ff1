/*
 * Shows a grid of photo thumbnails headed by a fixed placeholder cell, and forwards taps, long
 * presses and selection-count lookups to an OnPhotoActionListener. Position 0 binds a null photo,
 * which is drawn as the placeholder, and position n binds photos.get(n - 1), so counting and
 * binding both carry that offset. setPhotos replaces the list and redraws every cell.
 * refreshChecks sends a "check" payload that updates only the count badges. The overridden
 * RecyclerView callbacks cast the holder to PhotoHolder and hand off to the typed helper methods.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.utils.ImageLoader;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
	private AppCompatActivity activity;
	private OnPhotoActionListener listener;
	private List<Photo> photos;

	public PhotoAdapter(AppCompatActivity activity, OnPhotoActionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public PhotoHolder createPhotoHolder(@NonNull ViewGroup parent, int viewType) {
		return new PhotoHolder(LayoutInflater.from(activity).inflate(R.layout.item_photo, parent, false));
	}

	public void refreshChecks() {
		// Covers every position, placeholder included; the non-empty payload makes each rebind
		// call refreshCheck instead of doing a full bind.
		notifyItemRangeChanged(0, getItemCount(), "check");
	}

	public void bindPhotoHolder(@NonNull PhotoHolder holder, int position) {
		// With three photos getItemCount is 4, so position 2 binds photos.get(1) and position 0
		// binds null.
		Photo photo = position == 0 ? null : photos.get(position - 1);
		holder.bind(photo);
	}

	public void bindPhotoHolderWithPayload(@NonNull PhotoHolder holder, int position, @NonNull List<Object> payloads) {
		// No payload means a full rebind, which the base adapter routes back to
		// onBindViewHolder(holder, position); any payload refreshes only the badge and keeps the
		// loaded thumbnail.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			holder.refreshCheck();
		}
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The extra slot is the placeholder, so a null or empty list still yields one item.
		return photos != null ? photos.size() + 1 : 1;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		bindPhotoHolder((PhotoHolder) holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
		bindPhotoHolderWithPayload((PhotoHolder) holder, position, payloads);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createPhotoHolder(parent, viewType);
	}

	class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private ImageView ivPhoto;
		private Photo photo;
		private TextView tvSelectSize;

		public PhotoHolder(View itemView) {
			super(itemView);
			ivPhoto = itemView.findViewById(R.id.iv_photo);
			tvSelectSize = itemView.findViewById(R.id.tv_select_size);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		public void bind(Photo photo) {
			this.photo = photo;
			// Holders are recycled, so each branch resets the background, tint and scale type that
			// the other branch may have set.
			if (photo == null) {
				ivPhoto.setBackground(new ColorDrawable(ContextCompat.getColor(activity, R.color.photo_placeholder_background)));
				ivPhoto.setColorFilter(ContextCompat.getColor(activity, R.color.photo_placeholder_tint));
				ivPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoader.clearImage(activity, ivPhoto);
				ivPhoto.setImageResource(R.drawable.ic_photo_placeholder);
			} else {
				ivPhoto.setBackground(null);
				ivPhoto.setColorFilter(null);
				ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.loadThumbnail(activity, photo.getData(), ivPhoto);
			}
			refreshCheck();
		}

		@Override
		public void onClick(View v) {
			listener.onPhotoClick(getAdapterPosition(), photo);
		}

		@Override
		public boolean onLongClick(View v) {
			// Reports the adapter's whole current list rather than the pressed photo.
			listener.onPhotoLongClick(getAdapterPosition(), photos);
			return true;
		}

		public void refreshCheck() {
			if (photo == null) {
				tvSelectSize.setVisibility(View.GONE);
			} else {
				int count = listener.getSelectCount(photo);
				tvSelectSize.setText(String.valueOf(count));
				// A count of zero hides the badge.
				tvSelectSize.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	public interface OnPhotoActionListener {
		void onPhotoClick(int position, Photo photo);

		void onPhotoLongClick(int position, List<Photo> photos);

		int getSelectCount(Photo photo);
	}
}
