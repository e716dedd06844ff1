/*
 * Lists the selected photos as thumbnails, each with a remove button, and supports drag feedback
 * while rows are reordered. Row data comes from the SelectedPhotoList callback. The constructor
 * takes its photo list once, bind loads the thumbnail at each position, and the remove button asks
 * the callback to drop that index. Drag start and end arrive through ItemDragListener: the row is
 * lifted with an animation and later released.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.recycler.drag.ItemDragListener;

import java.util.List;

public class PhotoSelectAdapter extends RecyclerView.Adapter {
	private PhotoSelectActivity activity;
	private SelectedPhotoList callback;
	private List<Photo> photos;

	public PhotoSelectAdapter(PhotoSelectActivity activity, SelectedPhotoList callback) {
		this.activity = activity;
		this.callback = callback;
		// Read only here, so getItemCount and bind see changes only if they are made to this same
		// object.
		this.photos = callback.getPhotos();
	}

	public PhotoSelectHolder createPhotoSelectHolder(@NonNull ViewGroup parent, int viewType) {
		return new PhotoSelectHolder(LayoutInflater.from(activity).inflate(R.layout.item_photo_select, parent, false));
	}

	public void bindPhotoSelectHolder(@NonNull PhotoSelectHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows instead of failing.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		bindPhotoSelectHolder((PhotoSelectHolder) holder, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createPhotoSelectHolder(parent, viewType);
	}

	class PhotoSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragListener {
		private ImageView ivPhoto;

		public PhotoSelectHolder(View itemView) {
			super(itemView);
			ivPhoto = itemView.findViewById(R.id.iv_photo);
			itemView.findViewById(R.id.btn_remove).setOnClickListener(this);
		}

		public void bind(int position) {
			ImageLoader.loadThumbnail(activity, photos.get(position).getData(), ivPhoto);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// NO_POSITION appears while a row is being removed or is not yet laid out; returning
			// avoids passing it to removeAt.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// The adapter issues no notify call itself here.
			callback.removeAt(position);
		}

		@Override
		public void onItemDragEnd() {
			// Clearing the animation drops the scale and fade that setFillAfter kept in place.
			itemView.clearAnimation();
		}

		@Override
		public void onItemDragStart() {
			AnimationSet animationSet = new AnimationSet(true);
			// 创建缩放动画
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.8f);
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setDuration(200);
			// Holds the row at 1.1x size and 80% opacity after the 200 ms run, until onItemDragEnd
			// clears it.
			animationSet.setFillAfter(true);
			itemView.startAnimation(animationSet);
		}
	}
}
