/*
 * Drives a panel that rotates and zooms the selected collage cell. show turns off the collage's
 * adjust, swap and move gestures and loads the cell's rotation into the seek bar; hide turns them
 * back on, saves the single-cell operation and resets the seek bar to 0. Buttons rotate by 90,
 * zoom in, zoom out or reset rotation, and each acts on getCurrentLayout. When no cell is
 * selected, a button press or a user drag closes the menu instead.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CursorSeekBar;
import com.tormero.photoeditor.view.collage.CollageShape;
import com.tormero.photoeditor.view.collage.CollageView;

public class CollageSingleRotateMenu extends MenuPage implements View.OnClickListener, CursorSeekBar.CursorSeekBarListener {
    private CollageActivity mActivity;
    private CollageView collageView;
    private CursorSeekBar cursorSeekBar;

    public CollageSingleRotateMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.mActivity = activity;
        this.collageView = collageView;
        initView();
    }

    @Override
    public int getHeight() {
        return DensityUtils.dpToPx(mActivity, 180.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_collage_rotate;
    }

    @Override
    public void hide() {
        collageView.setAdjustEnabled(true);
        collageView.setSwapEnabled(true);
        collageView.setMoveEnabled(true);
        collageView.invalidate();
        // Saved after gestures are re-enabled, so the edits from this session are recorded as one
        // operation.
        collageView.saveSingleOperation();
        // The next show overwrites this only when a cell is selected, otherwise the seek bar stays
        // at 0.
        cursorSeekBar.setProgress(0.0F, false);
    }

    /**
     * Initialize view
     */
    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.rotate_reset).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.rotate_close).setOnClickListener(this);

        cursorSeekBar = view.findViewById(AppResources.IdRes.rotate_seek_bar);
        cursorSeekBar.setListener(this);

        TabLayoutUtils.setupTab(view.findViewById(AppResources.IdRes.rotate_item_rotate), AppResources.DrawableRes.vector_rotate, AppResources.StringRes.rotate, this);
        TabLayoutUtils.setupTab(view.findViewById(AppResources.IdRes.rotate_item_zoom_in), AppResources.DrawableRes.vector_zoom_in, AppResources.StringRes.zoom_in, this);
        TabLayoutUtils.setupTab(view.findViewById(AppResources.IdRes.rotate_item_zoom_out), AppResources.DrawableRes.vector_zoom_out, AppResources.StringRes.zoom_out, this);
    }

    @Override
    public void onClick(View view) {
        // With no cell selected, any button closes the menu.
        CollageShape collageShape = collageView.getCurrentLayout();
        if (collageShape == null) {
            mActivity.hideMenu();
            return;
        }

        int vId = view.getId();
        if (vId == AppResources.IdRes.rotate_reset) {
            collageShape.resetRotation();
            collageView.invalidate();
            // The seek bar is set to 0 to match the reset cell.
            cursorSeekBar.setProgress(0.0F, true);

        } else if (vId == AppResources.IdRes.rotate_close) {
            mActivity.hideMenu();

        } else {
            if (vId == AppResources.IdRes.rotate_item_rotate) {
                collageShape.rotate90();
            } else if (vId == AppResources.IdRes.rotate_item_zoom_in) {
                collageShape.zoomIn();
            } else if (vId == AppResources.IdRes.rotate_item_zoom_out) {
                collageShape.zoomOut();
            } else {
                // Unknown ids return before invalidate, so nothing is redrawn for them.
                return;
            }
            collageView.invalidate();
        }
    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Changes not flagged as from the user are ignored, so only drags rotate the cell.
        if (fromUser) {
            if (collageView.getCurrentLayout() != null) {
                // The progress value is set as the absolute rotation, not added to the current
                // one.
                collageView.getCurrentLayout().setRotation(progress);
                collageView.invalidate();
            } else {
                mActivity.hideMenu();
            }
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
        collageView.setAdjustEnabled(false);
        collageView.setSwapEnabled(false);
        collageView.setMoveEnabled(false);
        collageView.invalidate();
        // Without a selected cell the seek bar keeps its previous value.
        if (collageView.getCurrentLayout() != null) {
            cursorSeekBar.setProgress(collageView.getCurrentLayout().getRotation(), false);
        }
    }
}
