/*
 * Drives a drag-sortable album list. A divider row splits it into shown and hidden albums, and an
 * optional trash row follows. setAlbums takes the source list and trash count, derives
 * dividerIndex, and rebuildDisplayList lays out displayList; getItemViewType and createItemHolder
 * then map each position to an album, divider or trash holder. Drags call onItemMove, which
 * reorders displayList, shifts dividerIndex, persists the order and writes the result back into
 * the source list through syncToSource. Selection state lives in the shared GroupSelection, and
 * check-only redraws go through the "check" payload so thumbnails are not reloaded.
 */
package com.tormero.gallery.adapter;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.lb.library.FileUtils;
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
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumListAdapter extends HeaderRecyclerAdapter implements OnItemMoveListener {
   private final GalleryRecyclerView recyclerView;
   private final ItemTouchHelper dragHelper;
   private final BaseActivity activity;
   /**
    * The list given to setAlbums itself, not a copy made here; syncToSource clears and refills it
    * in place, so the caller's list is rewritten after each drag.
    */
   private List<GroupEntity> allAlbums;
   /**
    * Rows in list order: the albums before the divider, the divider entry (id 10) at dividerIndex,
    * then the hidden albums while expanded. The trash row is not stored here; it takes position
    * displayList.size().
    */
   private final List<GroupEntity> displayList = new ArrayList<>();
   /**
    * Albums after the divider, kept apart so collapsing can remove them from displayList and
    * expanding can append them back.
    */
   private final List<GroupEntity> hiddenAlbums = new ArrayList<>();
   private final GroupSelection selectionController;
   private int trashCount;
   /**
    * Position of the divider entry in displayList, which is also the number of albums shown above
    * it.
    */
   private int dividerIndex;
   /**
    * Whether hiddenAlbums are currently part of displayList; starts expanded.
    */
   private boolean expanded = true;


   public AlbumListAdapter(BaseActivity activity, ItemTouchHelper itemTouchHelper, GalleryRecyclerView recyclerView, GroupSelection groupSelectionManager) {
      this.activity = activity;
      this.selectionController = groupSelectionManager;
      dragHelper = itemTouchHelper;
      this.recyclerView = recyclerView;
   }

   /**
    * Rejects negative positions such as RecyclerView.NO_POSITION and anything at or past
    * getItemCount().
    */
   private boolean isValidPosition(int position) {
      return position < getItemCount() && position > -1;
   }

   @Override
   public int getDataCount() {
      return AppConfig.hideTrash ? displayList.size() : displayList.size() + 1;
   }

   @Override
   public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
      // Type 2 is the divider and 4 the trash row; types 1 (album) and 3 (pinned album) share the
      // album layout.
      if (viewType == 2) {
         return new DivideHolder(activity.getLayoutInflater().inflate(R.layout.item_album_divide, parent, false));
      } else if (viewType == 4) {
         return new TrashHolder(activity.getLayoutInflater().inflate(R.layout.item_album_list_trash, parent, false));
      } else {
         return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_album_list, parent, false));
      }
   }

   @Override
   public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
      // Rows of view type 0 get no binding here.
      if (holder.getItemViewType() == 0) return;
      if (holder.getItemViewType() == 4) {
         TrashHolder trashHolder = (TrashHolder) holder;
         trashHolder.trashCount.setText(activity.getString(R.string.integer_format, trashCount));
         // During selection the trash row cannot be picked: it is dimmed and disabled, and its
         // check mark is INVISIBLE so it keeps its space, while outside selection the mark is
         // GONE.
         if (selectionController.isSelectMode()) {
            trashHolder.checked.setVisibility(View.INVISIBLE);
            trashHolder.itemView.setAlpha(0.4f);
            trashHolder.itemView.setEnabled(false);
         } else {
            trashHolder.checked.setVisibility(View.GONE);
            trashHolder.itemView.setAlpha(1f);
            trashHolder.itemView.setEnabled(true);
         }
      } else if (holder instanceof DivideHolder) {
         DivideHolder divideHolder = (DivideHolder) holder;
         // The divider only refreshes its arrow state and the hidden-album count.
         divideHolder.changeExpandState();
      } else {
         AlbumHolder albumHolder = (AlbumHolder) holder;
         // An empty payload list means a full bind; any payload, such as the "check" sent by
         // refreshCheckStates, only redraws pin, drag handle and check marks.
         if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind(displayList.get(position));
         } else {
            albumHolder.refreshCheckState();
         }
      }
   }

   public void setAlbums(List<GroupEntity> albums, int trashSize) {
      allAlbums = albums;
      if (selectionController != null) {
         selectionController.retainSelected(albums);
      }
      // Only the number of type-2 albums is counted, and that count sets the split: the first
      // dividerIndex entries are shown above the divider whatever their own type. Example: five
      // albums with three of type 2 give dividerIndex 3, so albums 0–2 are shown, the divider sits
      // at position 3 and albums 3–4 are hidden below it.
      dividerIndex = 0;
      for (GroupEntity groupEntity : albums) {
         if (groupEntity.getAlbumType() == 2) {
            dividerIndex++;
         }
      }
      trashCount = trashSize;
      rebuildDisplayList();
      // A full refresh is used because both the row count and the row types can change.
      notifyDataSetChanged();
   }

   /**
    * Positions past displayList, including the trash row at displayList.size(), report fixed, as
    * do pinned albums and entries with id 13; the divider (id 10) is fixed only while collapsed.
    */
   public boolean isFixedPosition(int position) {
      if (position >= displayList.size() || position < 0) return true;
      GroupEntity entity = displayList.get(position);
      if (entity.isPin()) {
         return true;
      }
      if (!expanded && entity.getId() == 10) {
         return true;
      }
      return entity.getId() == 13;
   }

   public void refreshCheckStates() {
      // Sends the "check" payload to every row so bindItem takes the light refreshCheckState path.
      notifyItemRangeChanged(0, getItemCount(), "check");
   }

   public List<GroupEntity> getAlbums() {
      return allAlbums;
   }

   /**
    * Counts source entries other than those with id 10, the id the divider entry is created with.
    */
   public int getAlbumCount() {
      int allCount = 0;
      for (GroupEntity album : allAlbums) {
         if (album.getId() == 10) {
            allCount++;
         }
      }
      return allAlbums.size() - allCount;
   }

   @Override
   public int getItemViewType(int position) {
      // The position after the last album is the trash entry unless it is disabled
      if (!displayList.isEmpty() && position != displayList.size() || AppConfig.hideTrash) {
         // && binds tighter than ||, so with hideTrash every position lands here. Example with
         // dividerIndex 3 and five albums expanded: positions 0–2 and 4–5 are type 1 or 3,
         // position 3 is 2, and position 6 falls through to the trash type 4.
         return position == dividerIndex ? 2 : (displayList.get(position).isPin() ? 3 : 1);
      }
      return 4;
   }

   @Override
   public long getItemId(int position) {
      // Ids follow positions, so an item's id changes when it is dragged to another row.
      return position;
   }

   @Override
   public void onItemMove(final int from, final int to) {
      if (!isValidPosition(from) || !isValidPosition(to)) {
         return;
      }

      // Captured before the swaps because dividerIndex is adjusted below; when the divider itself
      // is dragged, its new index is simply the target.
      final boolean movingDivider = from == dividerIndex;
      // Moving down shifts every row in (from, to] up by one, so a divider in that range moves up
      // by one; example: from 1, to 4, dividerIndex 3 gives 2. Moving up mirrors this for [to,
      // from).
      if (from < to) {
         if (dividerIndex > from && dividerIndex <= to) {
            dividerIndex--;
         }
         // Adjacent swaps carry the dragged row to its target while keeping the others in order.
         for (int i = from; i < to; i++) {
            Collections.swap(displayList, i, i + 1);
         }
      } else if (from > to) {
         if (dividerIndex < from && dividerIndex >= to) {
            dividerIndex++;
         }
         for (int i = from; i > to; i--) {
            Collections.swap(displayList, i, i - 1);
         }
      }
      if (movingDivider) {
         dividerIndex = to;
      }
      // The new divider position and the album order, which still contains the divider entry, are
      // saved before the source list is rewritten.
      AppPrefs.getInstance().setAlbumListDivide(dividerIndex);
      // With reverse sort enabled the order is saved reversed, using a copy so displayList keeps
      // its on-screen order.
      if (AppPrefs.getInstance().isMainAlbumSortReverse()) {
         List<GroupEntity> itemList = new ArrayList<>(displayList);
         Collections.reverse(itemList);
         ImageRepository.getInstance().saveAlbumOrder(itemList);
      } else {
         ImageRepository.getInstance().saveAlbumOrder(displayList);
      }
      // A manual drag switches the saved sort type to 4.
      AppPrefs.getInstance().setAlbumSortType(4);
      syncToSource();
      refreshCheckStates();
   }

   /**
    * Rewrites allAlbums and hiddenAlbums from the current row order, dropping the divider entry at
    * dividerIndex. While collapsed, displayList ends with the divider, so hiddenAlbums is appended
    * to keep the albums past it. Example: rows [A, B, divider, C] with dividerIndex 2 give
    * allAlbums [A, B, C] and hiddenAlbums [C].
    */
   private void syncToSource() {
      // Copied first because hiddenAlbums and allAlbums are cleared below.
      List<GroupEntity> items = new ArrayList<>(displayList);
      if (!expanded) {
         items.addAll(hiddenAlbums);
      }
      allAlbums.clear();
      hiddenAlbums.clear();

      final int size = items.size();
      for (int i = 0; i < size; i++) {
         if (i == dividerIndex) {
            continue;
         }
         if (i > dividerIndex) {
            hiddenAlbums.add(items.get(i));
         }
         allAlbums.add(items.get(i));
      }
   }

   /**
    * Runs after expanded has been flipped: on expand the hidden albums are appended after the
    * divider, on collapse they are removed, and the notified range starts right after the divider
    * at dividerIndex + 1.
    */
   private void toggleHiddenAlbums() {
      if (expanded) {
         displayList.addAll(hiddenAlbums);
         notifyItemRangeInserted(dividerIndex + 1, hiddenAlbums.size());
      } else {
         displayList.removeAll(hiddenAlbums);
         notifyItemRangeRemoved(dividerIndex + 1, hiddenAlbums.size());
      }
   }

   /**
    * Splits allAlbums at dividerIndex into shown and hidden albums, then appends the divider entry
    * and, when expanded, the hidden albums. With no albums and the trash hidden, no divider is
    * added and displayList stays empty.
    */
   private void rebuildDisplayList() {
      displayList.clear();
      hiddenAlbums.clear();
      for (int i = 0; i < allAlbums.size(); i++) {
         GroupEntity album = allAlbums.get(i);
         if (i < dividerIndex) {
            displayList.add(album);
         } else {
            hiddenAlbums.add(album);
         }
      }
      if (!allAlbums.isEmpty() || !AppConfig.hideTrash) {
         GroupEntity divider = new GroupEntity(10, null);
         displayList.add(divider);
         if (expanded) {
            displayList.addAll(hiddenAlbums);
         }
      }
   }

   /**
    * Row for one album, whose drag handle, click and long-press drive dragging and selection.
    */
   private class AlbumHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
      ImageView album;
      ImageView sdCard;
      ImageView pin;
      ColorImageView pinBg;
      ColorImageView checked;
      TextView title;
      TextView count;
      ImageView dragHandle;
      GroupEntity groupEntity;

      AlbumHolder(View view) {
         super(view);
         album = view.findViewById(R.id.album_item_image);
         pin = view.findViewById(R.id.album_item_pin);
         pinBg = view.findViewById(R.id.album_item_pin_bg);
         checked = view.findViewById(R.id.album_item_checked);
         checked.setBackgroundView(view.findViewById(R.id.album_item_checked_bg));
         sdCard = view.findViewById(R.id.album_item_sdcard);
         title = view.findViewById(R.id.album_item_title);
         count = view.findViewById(R.id.album_item_count);
         dragHandle = view.findViewById(R.id.drag_handle);
         dragHandle.setOnTouchListener(this);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      /**
       * Keeps the entity for later clicks and check refreshes, which read groupEntity rather than
       * the adapter list.
       */
      public void bind(GroupEntity entity) {
         ImageLoader.loadGroupThumbnail(activity, entity, album);
         count.setText(activity.getString(R.string.integer_format, entity.getCount()));
         title.setText(entity.getBucketName());
         groupEntity = entity;
         refreshCheckState();
      }

      @Override
      public void onClick(View v) {
         // Outside selection a click opens an album: id 3 opens the video album, id 6 the address
         // album, and any other its image list.
         if (!selectionController.isSelectMode()) {
            if (groupEntity.getId() == 3) {
               VideoAlbumActivity.openVideoAlbum(activity);
            } else if (groupEntity.getId() == 6) {
               AddressAlbumActivity.openAddress(activity);
            } else {
               AlbumImageActivity.openAlbum(activity, groupEntity);
            }
         } else {
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
               recyclerView.smoothScrollToPosition(position);
            }
            // The new state is the inverse of what the check mark currently shows; the shared
            // selection is updated and every row redrawn through the "check" payload.
            final boolean isChecked = !AlbumHolder.this.checked.isSelected();
            selectionController.updateSelection(groupEntity, isChecked);
            AlbumListAdapter.this.refreshCheckStates();
         }
      }

      void refreshCheckState() {
         pin.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
         pinBg.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
         dragHandle.setAlpha(groupEntity.isPin() ? 0.4f : 1f);
         // The SD-card badge needs the setting on, an album that is not built in, and a path that
         // FileUtils places on the SD card.
         boolean isSdCard = AppConfig.showSDLogo && !AlbumHelper.isBuiltInAlbum(groupEntity) && FileUtils.isOnSdCard(activity, groupEntity.getPath());
         sdCard.setVisibility(isSdCard ? View.VISIBLE : View.GONE);
         // The drag handle shows only in selection mode, dimmed to 0.4 for pinned albums.
         dragHandle.setVisibility(selectionController.isSelectMode() ? View.VISIBLE : View.GONE);
         if (selectionController.isSelectMode()) {
            AlbumHolder.this.checked.setVisibility(View.VISIBLE);
            boolean isSelect = selectionController.isSelected(groupEntity);
            AlbumHolder.this.checked.setSelected(isSelect);
         } else {
            AlbumHolder.this.checked.setVisibility(View.GONE);
         }
      }

      @Override
      public boolean onLongClick(View v) {
         // A drag starts only while no item animation is running.
         if (!recyclerView.getItemAnimator().isRunning()) {
            dragHelper.startDrag(this);
         }
         // The first long-press also enters selection mode with this album selected, then scrolls
         // to it after 500 ms; returning true consumes the press.
         if (!selectionController.isSelectMode()) {
            selectionController.setSelectMode(true);
            selectionController.updateSelection(groupEntity, true);
            AlbumListAdapter.this.refreshCheckStates();
            final int position = getAdapterPosition();
            if (position >= 0) {
               recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
            }
         }
         return true;
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // Touching the drag handle starts a drag at once, without a long-press, unless
         // recyclerView.isThumbPress() is true or items are animating; only ACTION_DOWN is
         // consumed.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!recyclerView.isThumbPress() && !recyclerView.getItemAnimator().isRunning()) {
               dragHelper.startDrag(this);
            }
         } else {
            return false;
         }
         return true;
      }
   }

   /**
    * Trash row with its check-mark color turned off; it only opens the trash or enters selection
    * mode.
    */
   private class TrashHolder extends SimpleHolder implements View.OnClickListener, View.OnLongClickListener {
      ColorImageView checked;
      private final TextView trashCount;

      TrashHolder(View view) {
         super(view);
         trashCount = view.findViewById(R.id.album_item_count);
         checked = view.findViewById(R.id.album_item_checked);
         checked.setColorEnabled(false);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      @Override
      public void onClick(View v) {
         // On Android 11 and later the trash opens only once all-files access is granted;
         // otherwise the click does nothing.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ManageAllFileLauncher.isManageAllFilesGranted()) {
            return;
         }
         TrashActivity.openTrash(activity);
      }

      @Override
      public boolean onLongClick(View v) {
         // Turns on selection mode without selecting anything; returning false leaves the
         // long-press unconsumed.
         selectionController.setSelectMode(true);
         return false;
      }
   }

   /**
    * Divider row that shows how many albums are hidden below it and toggles them.
    */
   private class DivideHolder extends SimpleHolder implements View.OnClickListener {
      ImageView mExpandIcon;
      TextView mHideAlbumCount;

      public DivideHolder(View view) {
         super(view);

         mExpandIcon = view.findViewById(R.id.divide_expand_icon);
         mExpandIcon.setSelected(expanded);
         itemView.setOnClickListener(this);

         mHideAlbumCount = view.findViewById(R.id.hide_album_count);
      }

      void changeExpandState() {
         mExpandIcon.setSelected(expanded);
         mHideAlbumCount.setText(activity.getString(R.string.brackets_format, hiddenAlbums.size()));
      }

      @Override
      public void onClick(View v) {
         // The new state comes from the icon's selected flag, which is set from expanded at
         // creation and on each bind.
         expanded = !mExpandIcon.isSelected();
         mExpandIcon.setSelected(expanded);
         toggleHiddenAlbums();
      }
   }


}
