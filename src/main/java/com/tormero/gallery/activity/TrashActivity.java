/*
 * Shows the trashed images in a grid and lets the user delete or restore them, either all at once
 * or by selection. bindView finds the views and calls initData, which builds the adapter once and
 * hands the activity itself, as a Runnable, to the background executor. run() reads the trash list
 * from HideImageDao on that executor thread, then posts back to the UI thread, where onLoadEnded
 * feeds the adapter and the more button and restore button are shown or hidden. Bus events,
 * successful deletes and emptying the trash all reload by executing the same Runnable again. The
 * adapter's selection manager calls back into the onSelect methods, which switch the title bar
 * between its normal and selection views and keep the count and select-all icon current.
 */
package com.tormero.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.event.AppBus;
import com.tormero.gallery.album.SelectionManager.SelectionListener;
import com.tormero.gallery.adapter.TrashAdapter;
import com.tormero.gallery.popup.ListPopup.MenuItemClickListener;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.ImageActions.CompleteCallback;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TrashActivity extends BaseGalleryActivity implements View.OnClickListener, SelectionListener, MenuItemClickListener, Runnable {
   private ImageView mBack;
   private GalleryRecyclerView mRecyclerView;
   private View mEmptyView;
   private ImageView mMainMorePop;
   private TrashAdapter mAdapter;
   private TextView mRestore;
   private SlidingSelectLayout mSlidingSelectLayout;
   /**
    * Set to true in bindView before the first load and cleared inside the posted scroll, so only
    * the first load scrolls and later loads attach the empty view at once.
    */
   private boolean isScrollToBottom;
   private ColorImageView mSelectAll;
   private TextView mSelectCount;
   private TextView mSelectDelete;
   private TextView mSelectRestore;
   private ViewFlipper mTitleViewFlipper;

   private void initData() {
      // The grid's column count comes from AppConfig.maxRecentItems.
      GridLayoutManager manager = new GridLayoutManager(this, AppConfig.maxRecentItems);
      this.mRecyclerView.setLayoutManager(manager);
      // The null check means the adapter, its binding to the sliding-select layout and the
      // selection listener are each set up only once, even if initData runs again.
      if (this.mAdapter == null) {
         this.mAdapter = new TrashAdapter(this);
         this.mAdapter.bindRecyclerView(this.mSlidingSelectLayout, this.mRecyclerView);
         this.mRecyclerView.setAdapter(this.mAdapter);
         this.mAdapter.getSelectionManager().setListener(this);
      }

      // Executing this activity as the task runs run(), which queries the trash off the UI thread.
      BackgroundExecutor.getExecutor().execute(this);
   }

   private void initListener() {
      this.mBack.setOnClickListener(this);
      this.mMainMorePop.setOnClickListener(this);
      this.mSelectAll.setOnClickListener(this);
      this.mSelectDelete.setOnClickListener(this);
      this.mSelectRestore.setOnClickListener(this);
      this.mRestore.setOnClickListener(this);
   }

   /**
    * Called only from the UI-thread Runnable in run(), so it can touch the adapter and views
    * directly.
    */
   private void onLoadEnded(List<ImageEntity> list) {
      this.mAdapter.setData(list);
      if (this.isScrollToBottom) {
         // The first load scrolls once, then the empty view takes over
         this.mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
               // With showHidden true it scrolls to the last index, for example 12 items give
               // position 11; otherwise it scrolls to position 0.
               TrashActivity.this.mRecyclerView.scrollToPosition(AppConfig.showHidden ? TrashActivity.this.mAdapter.getItemCount() - 1 : 0);
               TrashActivity.this.isScrollToBottom = false;
               TrashActivity.this.mRecyclerView.setEmptyView(TrashActivity.this.mEmptyView);
            }
         });
      } else {
         this.mRecyclerView.setEmptyView(this.mEmptyView);
      }
   }

   /**
    * The activity starts only when AdManager runs the Runnable it is given, not directly in this
    * method.
    */
   public static void openTrash(BaseActivity activity) {
      AdManager.showFeaturesInterstitial(activity, true, new Runnable() {
         @Override
         public void run() {
            Intent intent = new Intent(activity, TrashActivity.class);
            activity.startActivity(intent);
         }
      });
   }

   private void refreshAllSelectState(boolean selected) {
      this.mSelectAll.setSelected(selected);
   }

   private void resetTitleState() {
      // Resets the count text to the formatted value for 0 and clears the select-all icon,
      // matching an empty selection.
      this.mSelectCount.setText(this.getString(R.string.selected_count, new Object[]{0}));
      this.mSelectAll.setSelected(false);
   }

   @Override
   protected void bindView(View view, Bundle bundle) {
      super.bindView(view, bundle);
      // Must be set before initData so that the first onLoadEnded takes the scroll branch.
      this.isScrollToBottom = true;
      this.mTitleViewFlipper = (ViewFlipper)this.findViewById(R.id.title_switcher);
      this.mBack = (ImageView)this.findViewById(R.id.back);
      ((TextView)this.findViewById(R.id.title_name)).setText(R.string.trash);
      this.mMainMorePop = (ImageView)this.findViewById(R.id.image_main_iv_function_pup);
      this.mSelectAll = (ColorImageView)this.findViewById(R.id.select_all);
      this.mSelectAll.setBackgroundView(this.findViewById(R.id.select_all_bg));
      this.mSelectCount = (TextView)this.findViewById(R.id.select_count);
      this.mSelectDelete = (TextView)this.findViewById(R.id.select_delete);
      // The select_share view is reused as the restore button for selected items and given the
      // restore label.
      this.mSelectRestore = (TextView)this.findViewById(R.id.select_share);
      this.mSelectRestore.setText(R.string.main_restore);
      this.mRestore = (TextView)this.findViewById(R.id.image_main_tv_restore);
      this.findViewById(R.id.select_menu).setVisibility(View.GONE);
      ((TextView)this.findViewById(R.id.trash_auto_clear_tag)).setText(this.getString(R.string.trash_auto_clear_msg, new Object[]{AppConfig.trashTime}));
      this.mSlidingSelectLayout = (SlidingSelectLayout)this.findViewById(R.id.sliding_select_layout);
      this.mRecyclerView = (GalleryRecyclerView)this.findViewById(R.id.recyclerview);
      this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
      // The recycler view starts hidden.
      this.mRecyclerView.setVisibility(View.GONE);
      this.mEmptyView = this.findViewById(R.id.empty_view);
      UiUtils.showEmptyMessage(this.mEmptyView, new GroupEntity(13, this.getString(R.string.trash)));
      // initData needs mRecyclerView and mSlidingSelectLayout, so it runs after they are found;
      // listeners are attached last, once every view field is set.
      this.initData();
      this.initListener();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_tarsh;
   }

   @Override
   public List<MenuItem> getMainPopupItem() {
      ArrayList<MenuItem> items = new ArrayList<>();
      items.add(MenuItem.create(R.string.select));
      items.add(MenuItem.create(R.string.trash_empty));
      items.add(MenuItem.create(R.string.setting));
      return items;
   }

   @Override
   protected boolean needRegisterAppBus() {
      return true;
   }

   @Override
   public void onBackPressed() {
      // Back first leaves select mode and only closes the activity when no selection is open.
      if (this.mAdapter.getSelectionManager().isSelectMode()) {
         this.mAdapter.exitSelectMode();
      } else {
         AndroidUtil.end(this);
      }
   }

   @Override
   public void onClick(final View view) {
      int id = view.getId();
      if (id == R.id.image_main_iv_function_pup) {
         (new MainPopup(this, this)).show(view);
      } else {
         CompleteCallback callback;
         if (id == R.id.image_main_tv_restore) {
            // The adapter's whole list is copied, so later setData calls do not change the list
            // being acted on.
            List all = new ArrayList(this.mAdapter.getData());
            if (this.mAdapter.getData().size() == 0) {
               ToastUtils.showShort(this, R.string.selected_picture);
            } else {
               callback = null;
               // No callback is passed, so this branch does not reload the list itself.
               ImageActions.deleteWithSpaceCheck(this, all, callback);
            }
         } else if (id == R.id.back) {
            AndroidUtil.end(this);
         } else if (id == R.id.select_all) {
            // Passes the inverse of the icon's current state: a selected icon clears the selection
            // and an unselected one selects every item.
            this.mAdapter.selectAll(view.isSelected() ^ true);
         } else if (id == R.id.select_delete) {
            // Copies the selection so that leaving select mode afterwards does not empty the list
            // passed to confirmDelete.
            List selected = new ArrayList(this.mAdapter.getSelectionManager().getSelected());
            if (selected.isEmpty()) {
               ToastUtils.showShort(this, R.string.selected_picture);
            } else {
               ImageActions.confirmDelete(this, selected, new CompleteCallback() {
                  @Override
                  public void onComplete(boolean success) {
                     if (success) {
                        // On success it leaves select mode, reloads the trash, and posts an
                        // ImageRef on AppBus for other subscribers.
                        TrashActivity.this.mAdapter.exitSelectMode();
                        // The trash query is handed to the background executor, off the UI
                        // thread.
                        BackgroundExecutor.getExecutor().execute(TrashActivity.this);
                        AppBus.getInstance().post(ImageRef.ofIndex(0));
                     }

                  }
               });
            }
         } else if (id == R.id.select_share) {
            List selectedToRestore = new ArrayList(this.mAdapter.getSelectionManager().getSelected());
            if (selectedToRestore.isEmpty()) {
               ToastUtils.showShort(this, R.string.selected_picture);
            } else {
               callback = new CompleteCallback() {
                  @Override
                  public void onComplete(boolean success) {
                     if (success) {
                        TrashActivity.this.mAdapter.exitSelectMode();
                     }

                  }
               };
               // Selected items go to deleteWithSpaceCheck, and the callback leaves select mode
               // only when it reports success.
               ImageActions.deleteWithSpaceCheck(this, selectedToRestore, callback);
            }
         }
      }

   }

   /**
    * Otto subscriber; needRegisterAppBus returns true. Any ImageRef event queues a fresh trash
    * load.
    */
   @com.squareup.otto.Subscribe
   public void onDataChange(ImageRef event) {
      BackgroundExecutor.getExecutor().execute(this);
   }

   @com.squareup.otto.Subscribe
   public void onDataChange(EmptyImageHolderT event) {
      BackgroundExecutor.getExecutor().execute(this);
   }

   @Override
   public void onMenuItemClick(MenuItem item, View view) {
      boolean selectClicked = item.getResId() == R.string.select;
      if (selectClicked) {
         if (this.mAdapter.getData().size() == 0 && this.mAdapter.getData().size() == 0) {
            ToastUtils.showShort(this, R.string.not_play_slide);
         } else {
            this.mAdapter.enterSelectMode();
         }
      } else if (item.getResId() == R.string.trash_empty) {
         // Unlike the select-delete path, the adapter's own list is passed here without a copy.
         List<ImageEntity> list = this.mAdapter.getData();
         if (list.size() == 0) {
            ToastUtils.showShort(this, R.string.not_play_slide);
         } else {
            ImageActions.confirmDelete(this, list, new CompleteCallback() {
               @Override
               public void onComplete(boolean success) {
                  if (success) {
                     BackgroundExecutor.getExecutor().execute(TrashActivity.this);
                  }

               }
            });
         }
      } else if (item.getResId() == R.string.setting) {
         SettingActivity.openSetting(this);
      }

   }

   @Override
   public void onSelectItemChange() {
      this.mAdapter.refreshSelection();
   }

   @Override
   public void onSelectSizeChanged(int selectCount) {
      this.mSelectCount.setText(this.getString(R.string.selected_count, new Object[]{selectCount}));
      // The select-all icon is on only when every item is selected, for example 5 of 5 gives true
      // and 3 of 5 gives false.
      this.refreshAllSelectState(selectCount == this.mAdapter.getItemCount());
   }

   @Override
   public void onSelectStateChanged(boolean isOpen) {
      ViewFlipper flipper;
      byte childIndex;
      // Child 1 of the flipper is the selection title and child 0 the normal title.
      if (isOpen) {
         flipper = this.mTitleViewFlipper;
         childIndex = 1;
      } else {
         flipper = this.mTitleViewFlipper;
         childIndex = 0;
      }
      flipper.setDisplayedChild(childIndex);
      // The count and select-all icon are reset on both entering and leaving select mode.
      this.resetTitleState();
   }

   // Loads the trashed images in the background and shows them on the UI thread
   @Override
   public void run() {
      // Runs on the executor thread; only the posted Runnable below touches views.
      final List<ImageEntity> images = HideImageDao.getInstance().getTrashedImages();
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            TrashActivity.this.onLoadEnded(images);
            ImageView moreView;
            int visibility;
            // 8 is View.GONE and 0 is View.VISIBLE, so an empty trash hides the more menu and the
            // restore button.
            if (images.size() == 0) {
               moreView = TrashActivity.this.mMainMorePop;
               visibility = 8;
            } else {
               moreView = TrashActivity.this.mMainMorePop;
               visibility = 0;
            }
            moreView.setVisibility(visibility);
            TrashActivity.this.mRestore.setVisibility(visibility);
         }
      });
   }
}
