/*
 * Shows the toolbar for editing the one selected photo of a template. While it is shown, swapping
 * photos in the template view group is turned off, and hiding turns it back on. Clicks are
 * dispatched by view id: close, add, rotate and filter go to the activity's menu methods; flip and
 * move go straight to the view group; crop and mosaic open editors with the current photo's real
 * path. After the first layout the scroll view jumps to its end and scrolls back to the start, and
 * on every later show it is simply reset to the start.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

/**
 * Edit menu for a single photo of the template.
 */
public class TemplateSingleEditMenu extends MenuPage implements View.OnClickListener {

  /**
   * Stays false until the first show, so the first display does not reset the scroll that the
   * layout listener is animating.
   */
  private boolean init;
  private CustomHorizontalScrollView singleScrollView;
  private TemplateViewGroup mTemplateViewGroup;
  private TemplateActivity mActivity;

  public TemplateSingleEditMenu(TemplateActivity mActivity, TemplateViewGroup mTemplateViewGroup) {
    super(mActivity);
    this.mActivity = mActivity;
    this.mTemplateViewGroup = mTemplateViewGroup;
    initView();
  }

  @Override
  public int getHeight() {
    // Fixed menu height of 72 dp converted to pixels.
    return DensityUtils.dp2px(mActivity, 72.0F);
  }

  @Override
  protected int getLayoutId() {
    return AppResources.LayoutRes.template_single_edit_menu;
  }

  @Override
  public void hide() {
    mTemplateViewGroup.setSwapEnabled(true);
  }

  @Override
  public void initView() {
    view.findViewById(AppResources.IdRes.single_edit_close).setOnClickListener(this);
    singleScrollView = (CustomHorizontalScrollView) view.findViewById(AppResources.IdRes.single_edit_scroll_view);
    // Each item gets its icon, label and this class as click listener, so all of them end up in
    // onClick and are told apart by view id.
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_rotate),
        AppResources.DrawableRes.ic_rotate, AppResources.StringRes.rotate_menu, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_filter),
        AppResources.DrawableRes.ic_filter, AppResources.StringRes.filter, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_flip_vertical),
        AppResources.DrawableRes.ic_flip_vertical, AppResources.StringRes.flip_vertical, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_flip_horizontal),
        AppResources.DrawableRes.ic_flip_horizontal, AppResources.StringRes.flip_horizontal, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_move_left),
        AppResources.DrawableRes.ic_move_left, AppResources.StringRes.move_left, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_move_right),
        AppResources.DrawableRes.ic_move_right, AppResources.StringRes.move_right, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_move_up),
        AppResources.DrawableRes.ic_move_up, AppResources.StringRes.move_up, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_move_down),
        AppResources.DrawableRes.ic_move_down, AppResources.StringRes.move_down, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_photo_tool),
        AppResources.DrawableRes.ic_photo_tool, AppResources.StringRes.photo_tool, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_photo_edit),
        AppResources.DrawableRes.ic_photo_edit, AppResources.StringRes.photo_edit, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_add),
        AppResources.DrawableRes.ic_add, AppResources.StringRes.add, this);
    // Scroll to the end once laid out, then animate back to the start
    singleScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // The listener removes itself first so the scroll runs once, after the first layout
            // pass, and not on every later layout.
            singleScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            singleScrollView.scrollToEnd();
            singleScrollView.scrollToStart(1000L);
          }
        });
  }

  @Override
  public boolean isAnimation() {
    return false;
  }

  @Override
  public boolean isHideActionBar() {
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == AppResources.IdRes.single_edit_close) {
      mActivity.hideMenu();
    } else if (id == AppResources.IdRes.single_add) {
      mActivity.showAddMenu(1);
    } else if (id == AppResources.IdRes.single_rotate) {
      mActivity.showSingleRotateMenu();
    } else if (id == AppResources.IdRes.single_filter) {
      mActivity.showFilterMenu(1);
    } else if (id == AppResources.IdRes.single_photo_tool) {
      // Both editors read the current photo's real path, so a photo must be selected; a null
      // current photo would throw NullPointerException here.
      PhotoIntents.openCropEditor(mActivity, mTemplateViewGroup.getCurrentPhoto().getRealPath(), 65);
    } else if (id == AppResources.IdRes.single_photo_edit) {
      PhotoIntents.openMosaicEditor(mActivity, mTemplateViewGroup.getCurrentPhoto().getRealPath(), 66);
    } else if (id == AppResources.IdRes.single_flip_vertical) {
      // Flip and move act on the selected photo directly in the view group, without opening
      // another menu.
      mTemplateViewGroup.setSingleFlipV();
    } else if (id == AppResources.IdRes.single_flip_horizontal) {
      mTemplateViewGroup.setSingleFlipH();
    } else if (id == AppResources.IdRes.single_move_left) {
      mTemplateViewGroup.setSingleTranslateLeft();
    } else if (id == AppResources.IdRes.single_move_right) {
      mTemplateViewGroup.setSingleTranslateRight();
    } else if (id == AppResources.IdRes.single_move_up) {
      mTemplateViewGroup.setSingleTranslateTop();
    } else if (id == AppResources.IdRes.single_move_down) {
      mTemplateViewGroup.setSingleTranslateBottom();
    }
  }

  @Override
  public void show() {
    // Swapping stays off while this menu is open and is turned back on in hide.
    mTemplateViewGroup.setSwapEnabled(false);
    if (init) {
      singleScrollView.scrollToStart();
    }
    init = true;
  }
}
