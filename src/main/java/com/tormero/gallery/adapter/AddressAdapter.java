/*
 * Shows a list of album groups, each with a thumbnail, name, bracketed count and full
 * last-modified date, and lets the user open one group or pick several. One GroupSelection, owned
 * by the adapter, holds the select-mode flag and the chosen groups. Holders read it when they
 * refresh and write to it on click and long click. Selection changes are pushed as a range change
 * with the "check" payload, so bindItem redraws only the check marks and does not reload
 * thumbnails. When select mode is on, setData keeps only selections still present in the new list.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.view.ClickAnimImageView;

import java.util.List;

public class AddressAdapter extends HeaderRecyclerAdapter {
   private final GroupSelection selectionManager;
   private final BaseGalleryActivity activity;
   private List<GroupEntity> groups;

   public AddressAdapter(BaseGalleryActivity activity) {
      this.activity = activity;
      this.selectionManager = new GroupSelection();
   }

   /**
    * Redraws every row with the "check" payload; bindItem then sees a non-empty payload list and
    * calls refreshCheckState instead of a full bind.
    */
   private void notifyCheckStateChanged() {
      notifyItemRangeChanged(0, this.getItemCount(), "check");
   }

   @Override
   public int getDataCount() {
      // Returns zero before setData has run, so the list shows empty instead of reading a null
      // list.
      return groups != null ? groups.size() : 0;
   }

   @Override
   public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
      return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_address_album, parent, false));
   }

   @Override
   public void bindItem(SimpleHolder holder, int realPosition, List<Object> payloads) {
      AlbumHolder albumHolder = (AlbumHolder) holder;
      // A payload means only the selection changed; a null or empty list means a full bind with
      // thumbnail and texts.
      if (payloads != null && !payloads.isEmpty()) {
         albumHolder.refreshCheckState();
      } else {
         albumHolder.bind(this.groups.get(realPosition));
      }
   }

   public void setData(List<GroupEntity> groups) {
      this.groups = groups;
      if (selectionManager.isSelectMode()) {
         // Drops selected groups that are no longer in the new list; this is skipped outside
         // select mode.
         selectionManager.retainSelected(getData());
      }
      notifyDataSetChanged();
   }

   /**
    * True selects every current group and false clears the selection; in both cases select mode is
    * switched on first and all check marks are redrawn.
    */
   public void setSelectMode(boolean isAll) {
      if (!selectionManager.isSelectMode()) {
         selectionManager.setSelectMode(true);
      }
      if (!isAll) {
         selectionManager.clearSelection();
      } else {
         selectionManager.replaceSelection(getData());
      }
      notifyCheckStateChanged();
   }

   public void exitSelectMode() {
      selectionManager.setSelectMode(false);
      notifyCheckStateChanged();
   }

   public GroupSelection getSelectionManager() {
      return selectionManager;
   }

   public void enterSelectMode() {
      selectionManager.setSelectMode(true);
      notifyCheckStateChanged();
   }

   public List<GroupEntity> getData () {
      return groups;
   }

   @Override
   public long getItemId(int position) {
      // Ids are the row positions, so an id stays with the slot, not with the group shown in it.
      return position;
   }

   /**
    * Holder for one group row; it keeps the bound GroupEntity so clicks and check refreshes act on
    * that group.
    */
   private class AlbumHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener {
      ClickAnimImageView album;
      ColorImageView checked;
      TextView title;
      TextView count;
      TextView date;
      GroupEntity groupEntity;

      AlbumHolder(View itemView) {
         super(itemView);
         this.album = itemView.findViewById(R.id.album_item_image);
         this.checked = itemView.findViewById(R.id.album_item_checked);
         this.checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
         this.title = itemView.findViewById(R.id.address_item_title);
         this.count = itemView.findViewById(R.id.address_item_count);
         this.date = itemView.findViewById(R.id.address_item_extra);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      public void bind(GroupEntity gallery) {
         ImageLoader.loadGroupThumbnail(activity, gallery, album);
         this.count.setText(activity.getString(R.string.brackets_format, gallery.getCount()));
         this.title.setText(gallery.getBucketName());
         this.date.setText(DateGroupUtils.formatFullDate(gallery.getLastModify()));
         this.groupEntity = gallery;
         refreshCheckState();
      }

      @Override
      public void onClick(View v) {
         album.startAlpha();
         // Outside select mode a tap opens the album. Inside select mode it flips this group's
         // state, read from the current check view, and redraws all rows.
         if (!selectionManager.isSelectMode()) {
            AlbumImageActivity.openAlbum(activity, groupEntity);

         } else {
            boolean newSelection = !this.checked.isSelected();
            selectionManager.updateSelection(groupEntity, newSelection);
            notifyCheckStateChanged();
         }
      }

      @Override
      public boolean onLongClick(View v) {
         album.startAlpha();
         // A long press only starts select mode with this group chosen; when select mode is
         // already on it does nothing more. Returning true consumes the event so no click follows.
         if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
            selectionManager.updateSelection(groupEntity, true);
            notifyCheckStateChanged();
         }
         return true;
      }

      void refreshCheckState() {
         // The check icon is hidden outside select mode; inside it, the icon shows the stored
         // selection for this group.
         if (!selectionManager.isSelectMode()) {
            this.checked.setVisibility(View.GONE);
         } else {
            this.checked.setVisibility(View.VISIBLE);
            boolean selected = selectionManager.isSelected(groupEntity);
            this.checked.setSelected(selected);
         }
      }
   }
}
