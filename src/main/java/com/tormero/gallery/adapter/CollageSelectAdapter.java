/*
 * Shows the images chosen for a collage as a strip of thumbnails, read from the list
 * ImageSelection.getItems() returned at construction. Each thumbnail's delete icon removes that
 * position from the selection, and the drag start and end callbacks scale and fade the dragged
 * item and then reset it.
 */
package com.tormero.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.CollageSelectActivity;
import com.tormero.gallery.album.ImageSelection;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.photoeditor.view.recycler.drag.ItemDragListener;

import java.util.List;

public class CollageSelectAdapter extends RecyclerView.Adapter {
   private final CollageSelectActivity activity;
   private final List<ImageEntity> selectedImages;
   private final ImageSelection selectionManager;

   public CollageSelectAdapter(CollageSelectActivity collageSelectActivity, ImageSelection imageSelectionManager) {
      this.activity = collageSelectActivity;
      this.selectionManager = imageSelectionManager;
      // Fetched once here; binding and counting read this stored list rather than calling
      // getItems() again.
      this.selectedImages = imageSelectionManager.getItems();
   }

   @Override
   public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((ItemHolder) holder, position);
   }

   public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
      return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_collage_selected_image, parent, false));
   }

   public void bindItem(ItemHolder holder, int position) {
      ImageLoader.loadThumbnail(activity, selectedImages.get(position), holder.mImageView);
   }

   @Override
   public int getItemCount() {
      return selectedImages == null ? 0 : selectedImages.size();
   }

   class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
           ItemDragListener {
      private final ImageView mImageView;

      public ItemHolder(View itemView) {
         super(itemView);
         mImageView = (ImageView) itemView.findViewById(R.id.iv_photo);
         itemView.findViewById(R.id.icon_delete).setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         int position = getAdapterPosition();
         // Removal is left to the selection; this row only passes its current adapter position.
         selectionManager.removeAt(position);
      }

      @Override
      public void onItemDragEnd() {
         // Drops the scale and fade that onItemDragStart left in place through fillAfter.
         itemView.clearAnimation();
      }

      @Override
      public void onItemDragStart() {
         // Grows the item to 110% around its center and fades it to 80% over 200 ms; fillAfter
         // keeps that look until the drag ends.
         AnimationSet animationSet = new AnimationSet(true);
         ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

         AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
         animationSet.addAnimation(scaleAnimation);
         animationSet.addAnimation(alphaAnimation);

         animationSet.setDuration(200);
         animationSet.setFillAfter(true);
         itemView.startAnimation(animationSet);
      }
   }
}
