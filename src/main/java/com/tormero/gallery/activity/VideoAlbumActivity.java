/*
 * Hosts the video album as one swappable page, either a timeline or a folder view, chosen from
 * AppPrefs at startup and switched from the popup menu. mCurrentPagerItem is the shared state:
 * popup item lists, back handling, unmatched menu clicks and scrolling are all passed to it,
 * behind null checks for the time before it exists. replaceItemView detaches the old page before
 * attaching the new one to mMainContainer, and onDestroy detaches the last one. The title flipper
 * switches between the normal bar and an operation bar whose content the current page supplies.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.event.AppBus;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.home.BaseCustomPagerItem;
import com.tormero.gallery.module.home.VideoFolderPageItem;
import com.tormero.gallery.module.home.VideoTimelinePageItem;
import com.tormero.gallery.module.image2.ImageSelectionBuilder;
import com.tormero.gallery.popup.ListPopup.MenuItemClickListener;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.PopupItems;
import com.tormero.gallery.popup.SubPopup;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;

import java.util.List;

public class VideoAlbumActivity extends BaseGalleryActivity implements View.OnClickListener, MenuItemClickListener {
   /**
    * Null until the first replaceItemView call at the end of bindView; replaced on every view-type
    * switch.
    */
   private BaseCustomPagerItem mCurrentPagerItem;
   private ViewGroup mMainContainer;
   private TextView mPicCount;
   private ViewGroup mOperationView;
   private ViewFlipper mTitleViewFlipper;

   /**
    * The activity starts only when AdManager runs the given Runnable.
    */
   public static void openVideoAlbum(final Activity activity) {
      AdManager.showFeaturesInterstitial(activity, true, new Runnable() {
         @Override
         public void run() {
            AndroidUtil.start(activity, VideoAlbumActivity.class);
         }
      });
   }

   @Override
   protected void bindView(View view, Bundle bundle) {
      super.bindView(view, bundle);
      this.mTitleViewFlipper = (ViewFlipper)this.findViewById(R.id.title_switcher);
      ((ImageView)this.findViewById(R.id.back)).setOnClickListener(this);
      ((TextView)this.findViewById(R.id.photo_name)).setText(R.string.video);
      this.mPicCount = (TextView)this.findViewById(R.id.pic_count);
      ((ImageView)this.findViewById(R.id.image_main_iv_function_pup)).setOnClickListener(this);
      // Container inside the flipper's second child that receives the page's operation title view.
      this.mOperationView = (ViewGroup)this.mTitleViewFlipper.findViewById(R.id.main_operation);
      this.mMainContainer = (ViewGroup)this.findViewById(R.id.main_container);
      boolean showTimeline = AppPrefs.getInstance().isVideoAlbumShowType();
      // Must come after mMainContainer is found, since replaceItemView attaches the page to it.
      this.replaceItemView(showTimeline);
   }

   public void changeTitleCount(int count) {
      // Guarded because the field is only set in bindView.
      if (this.mPicCount != null) {
         this.mPicCount.setText(this.getString(R.string.brackets_format, new Object[]{count}));
      }

   }

   public void changeTitleView(boolean selectMode) {
      ViewFlipper flipper;
      byte childIndex;
      if (selectMode) {
         View operationTitleView = this.mCurrentPagerItem.getOperationTitleView();
         // Clears the previous title view, so the container only ever holds the current page's
         // operation view.
         this.mOperationView.removeAllViews();
         this.mOperationView.addView(operationTitleView);
         flipper = this.mTitleViewFlipper;
         childIndex = 1;
      } else {
         flipper = this.mTitleViewFlipper;
         childIndex = 0;
      }
      flipper.setDisplayedChild(childIndex);
   }

   @Override
   public List<MenuItem> getFirstSubPopupItem() {
      return PopupItems.getFolderViewItems();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_video_album;
   }

   @Override
   public List<MenuItem> getMainPopupItem() {
      // Returns null while no page exists; otherwise the page decides the menu.
      return this.mCurrentPagerItem == null ? null : this.mCurrentPagerItem.getMainPopupItem();
   }

   @Override
   public List<MenuItem> getSecondSubPopupItem() {
      return this.mCurrentPagerItem == null ? null : this.mCurrentPagerItem.getSecondSubPopupItem();
   }

   @Override
   public List<MenuItem> getThirdSubPopupItem() {
      return this.mCurrentPagerItem == null ? null : this.mCurrentPagerItem.getThirdSubPopupItem();
   }

   @Override
   public List<MenuItem> getTopMorePopupItem() {
      return this.mCurrentPagerItem == null ? null : this.mCurrentPagerItem.getTopMorePopupItem();
   }

   @Override
   protected boolean isCheckScroll() {
      return true;
   }

   @Override
   protected boolean needRegisterAppBus() {
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 reloads albums through AlbumManager; a successful share or add-to result
      // instead calls the page's onBackPressed.
      if (requestCode == 1) {
         AlbumManager.getInstance().reload();
      } else if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SHARE || requestCode == REQUEST_CODE_ADD_TO) && this.mCurrentPagerItem != null) {
         this.mCurrentPagerItem.onBackPressed();
      }

   }

   @Override
   public void onBackPressed() {
      // The page gets first chance at back and stops further handling when it returns true.
      if (this.mCurrentPagerItem != null && this.mCurrentPagerItem.onBackPressed()) {
         return;
      }
      // Relaunch the app when this is the last activity on the stack
      if (ActivityTracker.getInstance().getActivityCount() <= 1) {
         try {
            // Starts the package's launch intent before finishing, so closing the only activity
            // reopens the app's entry screen; any exception is printed and back still proceeds.
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(this.getPackageName());
            startActivity(intent);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

      // Reached whenever the page did not consume back, with or without the relaunch.
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.back) {
         this.onBackPressed();
      } else if (id == R.id.image_main_iv_function_pup) {
         (new MainPopup(this, this)).show(view);
      }
   }

   @Override
   protected void onDestroy() {
      if (this.mCurrentPagerItem != null) {
         this.mCurrentPagerItem.detachFromParent();
      }

      super.onDestroy();
   }

   @Override
   public void onMenuItemClick(MenuItem item, View view) {
      SubPopup subPopup;
      if (item.getResId() == R.string.view_as) {
         // This activity is passed as the listener, so choices in the sub-popup come back to this
         // method, where folder, timeline and other entries are handled.
         subPopup = new SubPopup(this, 1, this);
         subPopup.show(view);
      } else if (item.getResId() == R.string.folder) {
         // The choice is saved before the swap, so the next bindView shows the same view type.
         AppPrefs.getInstance().setVideoAlbumShowType(false);
         this.replaceItemView(false);
      } else if (item.getResId() == R.string.timeline) {
         AppPrefs.getInstance().setVideoAlbumShowType(true);
         this.replaceItemView(true);
      } else if (item.getResId() == R.string.sort_by) {
         subPopup = new SubPopup(this, 2, this);
         subPopup.show(view);
      } else if (item.getResId() == R.string.display_columns) {
         subPopup = new SubPopup(this, 3, this);
         subPopup.show(view);
      } else if (item.getResId() == R.string.create_video) {
         ImageActions.showGift(this);
      } else if (item.getResId() == R.string.setting) {
         SettingActivity.openSetting(this);
      } else if (this.mCurrentPagerItem != null) {
         this.mCurrentPagerItem.onMenuItemClick(item, view);
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      // Posts a new ImageSelectionBuilder on AppBus each time the activity resumes.
      AppBus.getInstance().post(ImageSelectionBuilder.create());
   }

   public void replaceItemView(boolean showTimeline) {
      if (this.mCurrentPagerItem != null) {
         // Detaching the old page first keeps only one page attached to mMainContainer.
         this.mCurrentPagerItem.detachFromParent();
      }

      this.mCurrentPagerItem = showTimeline ? new VideoTimelinePageItem(this) : new VideoFolderPageItem(this);
      this.mCurrentPagerItem.attachToParent(this.mMainContainer);
   }

   @Override
   public void scrollToItem(ImageEntity imageEntity) {
      if (this.mCurrentPagerItem != null) {
         // Stores the index returned by the page in the inherited mScrollIndex field.
         this.mScrollIndex = this.mCurrentPagerItem.scrollToItem(imageEntity);
      }

   }
}
