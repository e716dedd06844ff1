/*
 * Shows the albums in a grid split by a divider row. Groups before the divider are always shown,
 * groups after it can be collapsed, and a trash entry with its count is added at the end unless
 * AppConfig.hideTrash is set. setData places the divider by counting groups of album type 2, then
 * builds visibleItems, the list that row positions index into; data and hiddenItems hold the same
 * groups without the divider. Dragging goes through onItemMove, which shifts the divider index,
 * stores the new order and divider through AppPrefs and ImageRepository, and rebuilds data from
 * the visible list. Selection lives in a GroupSelection passed in from outside and is redrawn with
 * the "check" payload.
 */
package com.tormero.gallery.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.StorageUtils;
import com.tormero.beautycam.R;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.gallery.activity.AddressAlbumActivity;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.activity.TrashActivity;
import com.tormero.gallery.activity.VideoAlbumActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.ItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumGridAdapter extends HeaderRecyclerAdapter implements ItemMoveListener {
   /**
    * Rows in adapter order: the first divideIndex groups, then the divider entity, then the hidden
    * groups when expanded.
    */
   private final List<GroupEntity> visibleItems = new ArrayList<>();
   /**
    * Groups after the divider, kept while collapsed so they can be put back.
    */
   private final List<GroupEntity> hiddenItems = new ArrayList<>();
   private final BaseActivity activity;
   private final GroupSelection selectionManager;
   private final ItemTouchHelper itemTouchHelper;
   private final RecyclerView recyclerView;
   /**
    * The caller's list; syncDataFromVisible clears and refills this same object, so the caller's
    * reference sees the new order.
    */
   private List<GroupEntity> data;
   /**
    * Whether the groups after the divider are shown; starts true and is flipped by the divider
    * row.
    */
   private boolean expanded = true;
   /**
    * Position of the divider in visibleItems, which also equals the number of groups shown above
    * it.
    */
   private int divideIndex;
   private int trashTotal;

   public AlbumGridAdapter(BaseActivity activity, ItemTouchHelper itemTouchHelper, RecyclerView recyclerView, GroupSelection selectionManager) {
      this.activity = activity;
      this.selectionManager = selectionManager;
      this.itemTouchHelper = itemTouchHelper;
      this.recyclerView = recyclerView;
   }

   @Override
   public int getDataCount() {
      // The divider is already inside visibleItems; the extra one is the trash row, left out when
      // trash is hidden.
      if (AppConfig.hideTrash) return visibleItems.size();
      return visibleItems.size() + 1;
   }

   /**
    * True only for positions from 0 up to getItemCount() minus one.
    */
   private boolean isValidPosition(int position) {
      return position < this.getItemCount() && position > -1;
   }

   @Override
   public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
      // View type 4 gets a TrashHolder, 2 a DivideHolder and any other type an album cell; all
      // layouts are inflated with no parent.
      if (viewType == 4)
         return new TrashHolder(activity.getLayoutInflater().inflate(R.layout.item_album_grid_trash, null));
      if (viewType == 2)
         return new DivideHolder(activity.getLayoutInflater().inflate(R.layout.item_album_divide, null));
      return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_album_grid, null));
   }

   // Items before divideIndex stay shown; the rest go after the divider and can be collapsed.
   private void rebuildVisibleList() {
      visibleItems.clear();
      hiddenItems.clear();
      for (int i = 0; i < data.size(); i++) {
         if (i < divideIndex) visibleItems.add(data.get(i));
         else hiddenItems.add(data.get(i));
      }
      // The divider is added unless there are no groups and trash is hidden. With divideIndex 2
      // and five groups, the list becomes g0, g1, divider, g2, g3, g4 when expanded, or g0, g1,
      // divider when collapsed.
      if (!data.isEmpty() || !AppConfig.hideTrash) {
         GroupEntity divide = new GroupEntity(10, null);
         visibleItems.add(divide);
         if (expanded) visibleItems.addAll(hiddenItems);
      }
   }

   /**
    * Rebuilds data and hiddenItems from the visible order after a drag, adding the hidden groups
    * back when collapsed and skipping the row at divideIndex. Example: visible g0, divider, g1, g2
    * with divideIndex 1 gives data g0, g1, g2 and hiddenItems g1, g2.
    */
   private void syncDataFromVisible() {
      List<GroupEntity> newData = new ArrayList<>(visibleItems);
      if (!expanded) {
         newData.addAll(hiddenItems);
      }
      data.clear();
      hiddenItems.clear();
      int size = newData.size();
      for (int i = 0; i < size; i++) {
         if (i == divideIndex) continue;
         if (i > divideIndex) {
            hiddenItems.add(newData.get(i));
         }
         data.add(newData.get(i));
      }
   }

   /**
    * Runs after expanded has been flipped; it inserts or removes the hidden groups just after the
    * divider and notifies only that range, so the rows animate in place without a full refresh.
    */
   private void toggleHiddenItems() {
      if (expanded) {
         visibleItems.addAll(hiddenItems);
         notifyItemRangeInserted(divideIndex + 1, hiddenItems.size());
      } else {
         visibleItems.removeAll(hiddenItems);
         notifyItemRangeRemoved(divideIndex + 1, hiddenItems.size());
      }
   }

   @Override
   public void onItemMove(int fromPosition, int toPosition) {
      // Moves with either position outside 0 to getItemCount() minus one are ignored.
      if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
         return;
      }
      // Keep the divider index in step with the moved item.
      if (fromPosition < toPosition) {
         // Moving an item down past the divider pulls the divider up one. For example, a move from
         // 1 to 3 with the divider at 2 leaves the divider at 1, because the item now sits after
         // it.
         if (divideIndex > fromPosition && divideIndex <= toPosition) {
            --divideIndex;
         }
         // Adjacent swaps carry the item one step at a time, shifting every row in between by one.
         for (int i = fromPosition; i < toPosition; i++) {
            Collections.swap(visibleItems, i, i + 1);
         }
      } else if (fromPosition > toPosition) {
         // Moving an item up past the divider pushes the divider down one. For example, a move
         // from 4 to 1 with the divider at 2 leaves the divider at 3.
         if (divideIndex < fromPosition && divideIndex >= toPosition) {
            ++divideIndex;
         }
         for (int i = fromPosition; i > toPosition; i--) {
            Collections.swap(visibleItems, i, i - 1);
         }
      }
      AppPrefs.getInstance().setAlbumListDivide(divideIndex);
      // When the main album sort is reversed, the order is saved reversed.
      if (AppPrefs.getInstance().isMainAlbumSortReverse()) {
         List<GroupEntity> list = new ArrayList<>(visibleItems);
         Collections.reverse(list);
         ImageRepository.getInstance().saveAlbums(list);
      } else {
         ImageRepository.getInstance().saveAlbums(visibleItems);
      }
      // Sort type 4 is stored after every accepted move, before data is rebuilt from the new
      // order.
      AppPrefs.getInstance().setAlbumSortType(4);
      syncDataFromVisible();
      // Redraws all rows with the check payload so the check marks match the groups now in each
      // slot.
      refreshCheckStates();
   }

   @Override
   public void bindItem(SimpleHolder holder, int realPosition, List<Object> payloads) {
      // Rows of view type 0 are left unbound here.
      if (holder.getItemViewType() == 0) return;
      // The divider only updates its arrow state and its count of groups after it.
      if (holder instanceof DivideHolder) {
         ((DivideHolder) holder).changeExpandState();
      } else if (holder.getItemViewType() == 4) {
         TrashHolder trashHolder = (TrashHolder) holder;
         trashHolder.trashCount.setText(activity.getString(R.string.brackets_format, trashTotal));
         // The trash row is dimmed and disabled while select mode is on, and restored when it is
         // off.
         if (selectionManager.isSelectMode()) {
            trashHolder.itemView.setAlpha(0.4f);
            trashHolder.itemView.setEnabled(false);
         } else {
            trashHolder.itemView.setAlpha(1f);
            trashHolder.itemView.setEnabled(true);
         }
      } else {
         AlbumHolder albumHolder = (AlbumHolder) holder;
         if (payloads != null && !payloads.isEmpty()) {
            albumHolder.refreshCheckState();
         } else {
            // Album cells read visibleItems by position, so positions after the divider already
            // account for its row.
            albumHolder.bind(visibleItems.get(realPosition));
         }
      }
   }

   public void setData(List<GroupEntity> data, int trashCount) {
      this.data = data;
      // When a selection manager was given, selected groups missing from the new list are dropped.
      if (selectionManager != null) selectionManager.retainSelected(data);
      // The divider index is the number of groups whose album type is 2, counted across the whole
      // list.
      divideIndex = 0;
      for (GroupEntity entity : data) {
         if (entity.getAlbumType() == 2) {
            ++divideIndex;
         }
      }
      rebuildVisibleList();
      this.trashTotal = trashCount;
      notifyDataSetChanged();
   }

   /**
    * Album cell with pin badge, SD card mark and check icon; it keeps its bound group for clicks.
    */
   private class AlbumHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener {
      ClickAnimImageView album;
      ColorImageView checked;
      ImageView pin;
      ColorImageView pinBg;
      ImageView sdCard;
      TextView title;
      TextView count;
      GroupEntity groupEntity;

      AlbumHolder(View itemView) {
         super(itemView);
         this.album = itemView.findViewById(R.id.album_item_image);
         this.pin = itemView.findViewById(R.id.album_item_pin);
         this.pinBg = itemView.findViewById(R.id.album_item_pin_bg);
         this.checked = itemView.findViewById(R.id.album_item_checked);
         this.checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
         this.sdCard = itemView.findViewById(R.id.album_item_sdcard);
         this.title = itemView.findViewById(R.id.album_item_title);
         this.count = itemView.findViewById(R.id.album_item_count);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      public void bind(GroupEntity gallery) {
         ImageLoader.loadGroupThumbnail(activity, gallery, this.album);
         this.count.setText(activity.getString(R.string.brackets_format, gallery.getCount()));
         this.title.setText(gallery.getBucketName());
         this.groupEntity = gallery;
         refreshCheckState();
      }

      @Override
      public void onClick(View v) {
         album.startAlpha();
         if (!selectionManager.isSelectMode()) {
            // Group id 3 opens the video album and id 6 opens the address album; every other group
            // opens as an image album.
            if (groupEntity.getId() == 3) {
               VideoAlbumActivity.openVideoAlbum(activity);
            } else if (groupEntity.getId() == 6) {
               AddressAlbumActivity.openAddress(activity);
            } else {
               AlbumImageActivity.openAlbum(activity, groupEntity);
            }
         } else {
            // In select mode the tapped cell is scrolled into view, then its check state is
            // flipped and all rows are redrawn.
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
               recyclerView.smoothScrollToPosition(position);
            }
            boolean newSelection = !this.checked.isSelected();
            selectionManager.updateSelection(groupEntity, newSelection);
            refreshCheckStates();
         }
      }

      @Override
      public boolean onLongClick(View v) {
         album.startAlpha();
         // A drag starts on every long press while no item animation is running, whether or not
         // select mode is on.
         if (!recyclerView.getItemAnimator().isRunning()) {
            itemTouchHelper.startDrag(this);
         }
         // The first long press also starts select mode with this group chosen, then scrolls to
         // the cell after 500 ms. The position is captured before the delay.
         if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
            selectionManager.updateSelection(groupEntity, true);
            refreshCheckStates();
            int position = getAdapterPosition();
            if (position >= 0) {
               recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
            }
         }
         return true;
      }

      void refreshCheckState() {
         pin.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
         pinBg.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
         // The SD card mark needs the config flag, a non built-in album, a non-empty path and that
         // path on the SD card. The checks run in that order, so isOnSdCard never gets an empty
         // path.
         sdCard.setVisibility(AppConfig.showSDLogo
                 && !AlbumHelper.isBuiltInAlbum(groupEntity)
                 && !TextUtils.isEmpty(groupEntity.getPath())
                 && StorageUtils.isOnSdCard(activity, groupEntity.getPath()) ? View.VISIBLE : View.GONE);
         if (!selectionManager.isSelectMode()) {
            this.checked.setVisibility(View.GONE);
         } else {
            this.checked.setVisibility(View.VISIBLE);
            boolean selected = selectionManager.isSelected(groupEntity);
            this.checked.setSelected(selected);
         }
      }
   }

   @Override
   public long getItemId(int position) {
      return position;
   }


   @Override
   public int getItemViewType(int position) {
      // The row just past visibleItems is type 4 unless trash is hidden, and the row at
      // divideIndex is type 2. Pinned groups are type 3 and all others type 1.
      if (position == visibleItems.size()) {
         if (!AppConfig.hideTrash) return 4;
      } else if (position == divideIndex) return 2;
      if (visibleItems.get(position).isPin()) return 3;
      return 1;
   }

   public boolean isFixedPosition(int position) {
      // Fixed rows are positions outside visibleItems (such as the trash row), pinned groups, the
      // id 10 divider entity while collapsed, and groups with id 13.
      if (position >= visibleItems.size() || position < 0) return true;
      GroupEntity gallery = visibleItems.get(position);
      if (gallery.isPin()) return true;
      if (!expanded && gallery.getId() == 10) return true;
      return gallery.getId() == 13;
   }

   /**
    * Divider row; its arrow's selected state mirrors expanded, and its label shows how many groups
    * follow it.
    */
   private class DivideHolder extends SimpleHolder implements View.OnClickListener {
      ImageView mExpandIcon;
      TextView mHideAlbumCount;

      public DivideHolder(View itemView) {
         super(itemView);
         mExpandIcon = itemView.findViewById(R.id.divide_expand_icon);
         mExpandIcon.setSelected(expanded);
         itemView.setOnClickListener(this);
         mHideAlbumCount = itemView.findViewById(R.id.hide_album_count);
      }

      void changeExpandState() {
         mExpandIcon.setSelected(expanded);
         mHideAlbumCount.setText(activity.getString(R.string.brackets_format, hiddenItems.size()));
      }

      @Override
      public void onClick(View v) {
         // expanded is set from the arrow's current state, flipped, before the list changes,
         // because toggleHiddenItems reads it.
         expanded = !mExpandIcon.isSelected();
         mExpandIcon.setSelected(expanded);
         toggleHiddenItems();
      }
   }

   private class TrashHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener {
      private final TextView trashCount;

      TrashHolder(View itemView) {
         super(itemView);
         this.trashCount = itemView.findViewById(R.id.album_item_count);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      @Override
      public void onClick(View v) {
         // On Android 11 and later the trash opens only once all-files access is granted;
         // otherwise the tap does nothing.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!ManageAllFileLauncher.isManageAllFilesGranted()) {
               return;
            }
         }
         TrashActivity.openTrash(activity);
      }

      @Override
      public boolean onLongClick(View v) {
         // A long press turns select mode on without choosing any group and without redrawing
         // rows.
         selectionManager.setSelectMode(true);
         return true;
      }
   }

   public void refreshCheckStates() {
      this.notifyItemRangeChanged(0, this.getItemCount(), "check");
   }

   public List<GroupEntity> getData() {
      return data;
   }

   /**
    * Number of groups in data minus those with id 10, the id given to the divider entity.
    */
   public int getRealAlbumCount() {
      int count = 0;
      for (GroupEntity entity : data) {
         if (entity.getId() == 10) {
            ++count;
         }
      }
      return data.size() - count;
   }
}
