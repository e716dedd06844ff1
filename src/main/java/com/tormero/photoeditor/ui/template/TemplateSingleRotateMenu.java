/*
 * Shows the rotate and zoom panel for the selected photo of a template. show turns off photo
 * swapping and loads the seek bar with the current template view's put degrees. Only user-driven
 * seek bar changes rotate the photo, and the buttons rotate, zoom in, zoom out or reset the photo
 * through the view group. hide turns swapping back on, calls saveSingleOperation and sets the bar
 * back to 0.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CursorSeekBar;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

/**
 * Rotate and zoom menu for a single photo of the template.
 */
public class TemplateSingleRotateMenu extends MenuPage implements View.OnClickListener,
    CursorSeekBar.CursorSeekBarListener {

  private TemplateViewGroup mTemplateViewGroup;
  private CursorSeekBar cursorSeekBar;
  private TemplateActivity mActivity;

  public TemplateSingleRotateMenu(TemplateActivity mActivity, TemplateViewGroup mTemplateViewGroup) {
    super(mActivity);
    this.mActivity = mActivity;
    this.mTemplateViewGroup = mTemplateViewGroup;
    initView();
  }

  @Override
  public int getHeight() {
    // Fixed panel height of 180 dp converted to pixels.
    return DensityUtils.dp2px(mActivity, 180.0F);
  }

  @Override
  protected int getLayoutId() {
    return AppResources.LayoutRes.template_single_rotate_menu;
  }

  @Override
  public void hide() {
    mTemplateViewGroup.setSwapEnabled(true);
    // Closing the panel is what saves the rotation and zoom made while it was open.
    mTemplateViewGroup.saveSingleOperation();
    // The bar is set back to zero on close; show reloads the real angle the next time the panel
    // opens.
    cursorSeekBar.setProgress(0.0F, false);
  }

  @Override
  public void initView() {
    view.findViewById(AppResources.IdRes.single_rotate_reset).setOnClickListener(this);
    view.findViewById(AppResources.IdRes.single_rotate_close).setOnClickListener(this);
    cursorSeekBar = (CursorSeekBar) view.findViewById(AppResources.IdRes.single_rotate_seek_bar);
    cursorSeekBar.setListener(this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_rotate),
        AppResources.DrawableRes.ic_rotate, AppResources.StringRes.rotate, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_zoom_in),
        AppResources.DrawableRes.ic_zoom_in, AppResources.StringRes.zoom_in, this);
    TabLayoutUtils.setupMenuItem((LinearLayout) view.findViewById(AppResources.IdRes.single_zoom_out),
        AppResources.DrawableRes.ic_zoom_out, AppResources.StringRes.zoom_out, this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == AppResources.IdRes.single_rotate_reset) {
      // Reset undoes the photo's operation in the view group and moves the bar back to zero.
      mTemplateViewGroup.resetSingleOperation();
      cursorSeekBar.setProgress(0.0F, true);
    } else if (id == AppResources.IdRes.single_rotate_close) {
      mActivity.hideMenu();
    } else if (id == AppResources.IdRes.single_rotate) {
      // The button uses the no-argument rotate, separate from the angle-based rotate that the seek
      // bar drives.
      mTemplateViewGroup.setSingleRotate();
    } else if (id == AppResources.IdRes.single_zoom_in) {
      mTemplateViewGroup.setSingleZoomIn();
    } else if (id == AppResources.IdRes.single_zoom_out) {
      mTemplateViewGroup.setSingleZoomOut();
    }
  }

  @Override
  public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
    // Changes set by code, such as the bar being loaded in show or zeroed in hide, are ignored;
    // only user drags rotate the photo.
    if (fromUser) {
      mTemplateViewGroup.setSingleRotate(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(CursorSeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(CursorSeekBar seekBar) {

  }

  @Override
  public void show() {
    mTemplateViewGroup.setSwapEnabled(false);
    // Requires a current template view; its stored angle becomes the starting bar position.
    cursorSeekBar.setProgress(mTemplateViewGroup.getCurrentTemplateView().getPutDegrees(), false);
  }
}
