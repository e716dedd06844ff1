/*
 * Shows the images of one album in the collage picker, each cell marked with how many times that
 * image is in the shared ImageSelection. A tap on the cell asks the activity to add the image, and
 * a tap on the expand view opens a preview of the whole list at that position. After the selection
 * changes, refreshAllChecks sends the "check" payload so only the counters redraw, while setImages
 * triggers a full rebind.
 */
package com.tormero.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.CollageSelectActivity;
import com.tormero.gallery.album.ImageSelection;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.FileUtils;

import java.util.List;

public class CollageImageAdapter extends RecyclerView.Adapter {
   private final CollageSelectActivity activity;
   private final ImageSelection selectionManager;
   private List<ImageEntity> images;

   public CollageImageAdapter(CollageSelectActivity collageSelectActivity, ImageSelection imageSelectionManager) {
      this.activity = collageSelectActivity;
      this.selectionManager = imageSelectionManager;
   }

   @Override
   public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((ItemHolder) holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      // Payloads are routed here so partial updates can skip thumbnail loading.
      bindItemWithPayload((ItemHolder) holder, position, payloads);
   }

   public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
      return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_collage_image, parent, false));
   }

   public void refreshAllChecks() {
      notifyItemRangeChanged(0, getItemCount(), "check");
   }

   public void bindItem(ItemHolder holder, int position) {
      holder.bind(images.get(position));
   }

   public void bindItemWithPayload(ItemHolder holder, int position, List<Object> payloads) {
      // With no payload, RecyclerView's default three-argument onBindViewHolder calls the
      // two-argument one, which reaches bindItem for a full bind; any payload only updates the
      // counter.
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, payloads);
      } else {
         holder.refreshCheck();
      }
   }

   public void setImages(List<ImageEntity> images) {
      this.images = images;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return images == null ? 0 : images.size();
   }

   class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final ImageView mImageView;
      private final LinearLayout mLayoutSelect;
      private final TextView mSelectSize;
      private final ImageView gifMarkIcon;
      private ImageEntity mImageEntity;

      public ItemHolder(View itemView) {
         super(itemView);
         this.mImageView = (ImageView) itemView.findViewById(R.id.item_image_view);
         this.mLayoutSelect = (LinearLayout) itemView.findViewById(R.id.layout_collage_select_view);
         this.mSelectSize = (TextView) itemView.findViewById(R.id.item_collage_select_size);
         this.gifMarkIcon = (ImageView) itemView.findViewById(R.id.item_image_gif_view);
         // The expand view and the whole cell share this listener; onClick tells them apart by
         // view id.
         itemView.findViewById(R.id.item_expand_view).setOnClickListener(this);
         itemView.setOnClickListener(this);
      }

      public void bind(ImageEntity imageEntity) {
         this.mImageEntity = imageEntity;
         ImageLoader.loadThumbnail(activity, imageEntity, mImageView);
         gifMarkIcon.setVisibility(FileUtils.isGifEntity(imageEntity) ? View.VISIBLE : View.GONE);
         refreshCheck();
      }

      /**
       * Counts selection entries whose key equals this image's key, so an image added twice counts
       * 2. Example: selection [A, B, A] gives 2 on A's cell, 1 on B's and 0 elsewhere.
       */
      public int countSize() {
         int i = 0;
         for (ImageEntity imageEntity : selectionManager.getItems()) {
            if (imageEntity.getKey().equals(this.mImageEntity.getKey())) {
               i++;
            }
         }
         return i;
      }

      @Override
      public void onClick(View view) {
         if (view.getId() == R.id.item_expand_view) {
            activity.expandPhoto(images, getAdapterPosition());
         } else {
            activity.addPhoto(images.get(getAdapterPosition()));
         }
      }

      public void refreshCheck() {
         int countSize = countSize();
         this.mSelectSize.setText(String.valueOf(countSize));
         // The counter overlay is hidden when the image is not selected.
         this.mLayoutSelect.setVisibility(countSize == 0 ? View.GONE : View.VISIBLE);
      }
   }
}
