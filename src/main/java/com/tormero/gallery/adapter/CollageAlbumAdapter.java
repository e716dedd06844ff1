/*
 * Lists albums for the collage picker: setAlbums swaps in a new list and redraws everything, each
 * row shows thumbnail, name, count and pin or SD-card badges, and a tap hands the tapped album to
 * CollageSelectActivity.showAlbum.
 */
package com.tormero.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.CollageSelectActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;

import java.util.List;

public class CollageAlbumAdapter extends RecyclerView.Adapter {
   private final CollageSelectActivity activity;
   /**
    * Null until setAlbums is called, which getItemCount treats as zero rows.
    */
   private List<GroupEntity> albums;

   public CollageAlbumAdapter(CollageSelectActivity context) {
      this.activity = context;
   }

   @Override
   public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_collage_album, parent, false));
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindAlbum((AlbumHolder) holder, position);
   }

   public void bindAlbum(AlbumHolder holder, int position) {
      holder.bind(albums.get(position));
   }

   /**
    * Keeps the given list itself, so later changes to it appear only after another notify.
    */
   public void setAlbums(List<GroupEntity> albums) {
      this.albums = albums;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return albums == null ? 0 : albums.size();
   }


   class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      ImageView album;
      ImageView pin;
      ColorImageView pinBg;
      ImageView sdCard;
      TextView mAlbumName;
      TextView mAlbumCount;

      public AlbumHolder(View itemView) {
         super(itemView);
         album = itemView.findViewById(R.id.collage_album_item_image);
         pin = itemView.findViewById(R.id.album_item_pin);
         pinBg = itemView.findViewById(R.id.album_item_pin_bg);
         sdCard = itemView.findViewById(R.id.album_item_sdcard);
         mAlbumName = itemView.findViewById(R.id.collage_album_item_name);
         mAlbumCount = itemView.findViewById(R.id.collage_album_item_count);
         itemView.setOnClickListener(this);
      }

      public void bind(GroupEntity entity) {
         pin.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
         pinBg.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
         // The SD-card badge appears only with the setting on, for albums that are not built in
         // and whose path is on the SD card.
         boolean isSdCard = AppConfig.showSDLogo && !AlbumHelper.isBuiltInAlbum(entity) && FileUtils.isOnSdCard(activity, entity.getPath());
         sdCard.setVisibility(isSdCard ? View.VISIBLE : View.GONE);
         ImageLoader.loadGroupThumbnail(activity, entity, album);
         mAlbumName.setText(entity.getBucketName());
         mAlbumCount.setText(activity.getResources().getString(R.string.integer_format, entity.getCount()));
      }

      @Override
      public void onClick(View v) {
         // Looks the album up by the current adapter position instead of caching it at bind time.
         activity.showAlbum(albums.get(getAdapterPosition()));
      }


   }


}
