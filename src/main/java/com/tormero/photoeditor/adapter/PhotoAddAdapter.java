/*
 * Shows the same placeholder-headed thumbnail grid, where position 0 binds a null photo and
 * position n binds photos.get(n - 1). Each cell also has a delete icon whose visibility depends on
 * an integer mode. An OnPhotoAddListener supplies the selection counts and receives cell taps and
 * delete taps as separate calls. setMode stores the mode and at once sends the "check" payload to
 * every cell, so badges and delete icons are redrawn without reloading thumbnails. setPhotos
 * replaces the list and redraws everything.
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

public class PhotoAddAdapter extends RecyclerView.Adapter {
   private AppCompatActivity activity;
   private OnPhotoAddListener listener;
   private List<Photo> photos;
   /**
    * Starts at 0, the only value for which refreshCheck can show the delete icon.
    */
   private int mode = 0;

   public PhotoAddAdapter(AppCompatActivity activity, OnPhotoAddListener listener) {
      this.activity = activity;
      this.listener = listener;
   }

   public int getMode() {
      return this.mode;
   }

   @NonNull
   public PhotoHolder createPhotoHolder(@NonNull ViewGroup parent, int viewType) {
      return new PhotoHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_photo, parent, false));
   }

   public void setMode(int mode) {
      this.mode = mode;
      // Badge and delete-icon visibility depend on mode, so every cell is re-evaluated right after
      // a change.
      this.refreshChecks();
   }

   public void bindPhotoHolder(@NonNull PhotoAddAdapter.PhotoHolder holder, int position) {
      // The offset matches the extra placeholder slot in getItemCount; a null list leaves only
      // position 0, so get is never reached.
      Photo photo = position == 0 ? null : this.photos.get(position - 1);
      holder.bind(photo);
   }

   public void bindPhotoHolderWithPayload(@NonNull PhotoAddAdapter.PhotoHolder holder, int position, @NonNull List<Object> payloads) {
      // An empty payload list triggers a full bind through the base adapter; any payload, such as
      // the "check" from refreshChecks, only refreshes the badge and delete icon.
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, payloads);
      } else {
         holder.refreshCheck();
      }

   }

   public void setPhotos(List<Photo> photos) {
      this.photos = photos;
      this.notifyDataSetChanged();
   }

   public void refreshChecks() {
      this.notifyItemRangeChanged(0, this.getItemCount(), "check");
   }

   @Override
   public int getItemCount() {
      return this.photos != null ? this.photos.size() + 1 : 1;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      this.bindPhotoHolder((PhotoAddAdapter.PhotoHolder)holder, position);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
      this.bindPhotoHolderWithPayload((PhotoAddAdapter.PhotoHolder)holder, position, payloads);
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return this.createPhotoHolder(parent, viewType);
   }

   class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private ImageView ivDelete;
      private ImageView ivPhoto;
      private Photo photo;
      private TextView tvSelectSize;

      public PhotoHolder(View itemView) {
         super(itemView);
         this.ivPhoto = (ImageView)itemView.findViewById(R.id.iv_photo);
         this.tvSelectSize = (TextView)itemView.findViewById(R.id.tv_select_size);
         this.ivDelete = (ImageView)itemView.findViewById(R.id.iv_delete);
         // The delete icon and the whole cell share this holder as listener, and onClick tells
         // them apart by view id.
         this.ivDelete.setOnClickListener(this);
         itemView.setOnClickListener(this);
      }

      public void bind(Photo photo) {
         this.photo = photo;
         if (photo == null) {
            this.ivPhoto.setBackground(new ColorDrawable(ContextCompat.getColor(PhotoAddAdapter.this.activity, R.color.photo_placeholder_background)));
            this.ivPhoto.setColorFilter(ContextCompat.getColor(PhotoAddAdapter.this.activity, R.color.photo_placeholder_tint));
            this.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.clearImage(PhotoAddAdapter.this.activity, this.ivPhoto);
            this.ivPhoto.setImageResource(R.drawable.ic_photo_placeholder);
         } else {
            this.ivPhoto.setBackground(null);
            this.ivPhoto.setColorFilter(null);
            this.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadThumbnail(PhotoAddAdapter.this.activity, photo.getData(), this.ivPhoto);
         }

         this.refreshCheck();
      }

      @Override
      public void onClick(View v) {
         // A tap on the placeholder reaches onPhotoClick with a null photo.
         if (v.getId() == R.id.iv_delete) {
            PhotoAddAdapter.this.listener.onDeleteClick(this.getAdapterPosition(), this.photo);
         } else {
            PhotoAddAdapter.this.listener.onPhotoClick(this.getAdapterPosition(), this.photo);
         }

      }

      public void refreshCheck() {
         // The placeholder never shows a badge or delete icon, whatever the mode.
         if (this.photo == null) {
            this.tvSelectSize.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
         } else {
            // In mode 0 the delete icon follows the badge: a photo picked twice shows "2" and the
            // icon, and a count of 0 hides both.
            if (PhotoAddAdapter.this.mode == 0) {
               int count = PhotoAddAdapter.this.listener.getSelectCount(this.photo);
               this.tvSelectSize.setText(String.valueOf(count));
               this.tvSelectSize.setVisibility(count == 0 ? 8 : 0);
               ivDelete.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            } else if (PhotoAddAdapter.this.mode == 2) {
               int count = PhotoAddAdapter.this.listener.getSelectCount(this.photo);
               this.tvSelectSize.setText(String.valueOf(count));
               this.tvSelectSize.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
               ivDelete.setVisibility(View.GONE);
            } else {
               int count = PhotoAddAdapter.this.listener.getSelectCount(this.photo);
               this.tvSelectSize.setText(String.valueOf(count));
               this.tvSelectSize.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
               ivDelete.setVisibility(View.GONE);
            }

         }
      }
   }

   public interface OnPhotoAddListener {
      void onPhotoClick(int position, Photo photo);

      void onDeleteClick(int position, Photo photo);

      int getSelectCount(Photo photo);
   }
}
