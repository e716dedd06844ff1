/*
 * Provides the bottom tab menu for editing the selected cell of a collage: swap, rotate, filters,
 * retouch, flips, nudges, crop, add photo and delete. Every tab routes through onClick. onClick
 * reads collageView's current layout and either changes it in place and redraws, opens another
 * activity menu, or starts an external editor on the current photo's real path. show adjusts which
 * tabs exist for the current photo count and resets the tab strip's scroll.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.collage.CollageShape;
import com.tormero.photoeditor.view.collage.CollageView;

public class CollageSingleEditMenu extends MenuPage implements View.OnClickListener {

    private CustomHorizontalScrollView singleScrollView;

    private CollageView collageView;
    private CollageActivity mActivity;
    /**
     * False until the first show; later shows reset the strip to its start, while the first relies
     * on the one-shot layout listener instead.
     */
    private boolean init;

    public CollageSingleEditMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        mActivity = activity;
        this.collageView = collageView;
        initView();
    }

    @Override
    public int getHeight() {
        // Fixed menu height of 72dp converted to pixels for the current density.
        return DensityUtils.dipToPx(mActivity, 72);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_collage_single_edit;
    }

    @Override
    public void hide() {

    }

    @Override
    public void initView() {
        // The tab bar itself acts as a close control.
        view.findViewById(R.id.tab_bar).setOnClickListener(this);
        singleScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.scroll_view);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.arrangement), R.drawable.ic_tab_arrangement, R.string.collage_edit_arrangement, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.rotate), R.drawable.ic_tab_rorate, R.string.collage_edit_rotate, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.filters), R.drawable.ic_main_filters, R.string.edit_filter_title, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.retouch), R.drawable.ic_tab_beauty, R.string.magic_retouch, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.flip_v), R.drawable.ic_tab_mirror_v, R.string.main_mirro_v, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.flip_h), R.drawable.ic_tab_mirror_h, R.string.main_mirro_h, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.move_l), R.drawable.ic_move_l, R.string.collage_move_left, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.move_r), R.drawable.ic_move_r, R.string.collage_move_right, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.move_t), R.drawable.ic_move_t, R.string.collage_move_top, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.move_d), R.drawable.ic_move_d, R.string.collage_move_down, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.crop), R.drawable.ic_tab_crop, R.string.crop_title, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.camera), R.drawable.ic_tab_camera, R.string.collage_add_photo, this);
        TabLayoutUtils.setupTab((LinearLayout) view.findViewById(R.id.delete), R.drawable.ic_tab_delete, R.string.common_delete, this);
        // The listener removes itself first, so it runs only once, after the first layout when the
        // strip has a measured width. It then jumps to the end and scrolls back to the start with
        // a 1000L argument.
        singleScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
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
        final CollageShape currentLayout = collageView.getCurrentLayout();
        // With no selected cell, every tab, including tab_bar, just closes the menu.
        if (currentLayout == null) {
            mActivity.hideMenu();
            return;
        }
        int id = v.getId();
        if (id == R.id.tab_bar) {
            mActivity.hideMenu();
        } else if (id == R.id.arrangement) {
            collageView.setSwapAction();
            // Arrangement arms a swap in the collage view and closes the menu, leaving the swap to
            // the collage view.
            mActivity.hideMenu();
        } else if (id == R.id.rotate) {
            mActivity.showSingleRotateMenu();
        } else if (id == R.id.filters) {
            mActivity.showFilterMenu(1);
        } else if (id == R.id.retouch) {
            // Retouch and crop need a current photo; they return without hiding, leaving the menu
            // open while the editor runs, and close the menu when there is no photo.
            if (collageView.getCurrentPhoto() != null) {
                PhotoIntents.openMosaicEditor(mActivity, collageView.getCurrentPhoto().getRealPath(), 66);
                return;
            }
            mActivity.hideMenu();
        } else if (id == R.id.flip_h) {
            // Flips and nudges edit the cell in place and keep the menu open so they can be
            // repeated; invalidate redraws the collage.
            currentLayout.flipHorizontal();
            collageView.invalidate();
        } else if (id == R.id.flip_v) {
            currentLayout.flipVertical();
            collageView.invalidate();
        } else if (id == R.id.move_l) {
            currentLayout.moveLeft();
            collageView.invalidate();
        } else if (id == R.id.move_r) {
            currentLayout.moveRight();
            collageView.invalidate();
        } else if (id == R.id.move_t) {
            currentLayout.moveUp();
            collageView.invalidate();
        } else if (id == R.id.move_d) {
            currentLayout.moveDown();
            collageView.invalidate();
        } else if (id == R.id.crop) {
            if (collageView.getCurrentPhoto() != null) {
                PhotoIntents.openCropEditor(mActivity, collageView.getCurrentPhoto().getRealPath(), 65);
                return;
            }
            mActivity.hideMenu();
        } else if (id == R.id.camera) {
            mActivity.showAddMenu(1);
        } else if (id == R.id.delete) {
            // Delete only acts with more than one photo, so this tab never empties the collage;
            // with one photo the tap does nothing.
            if (collageView.getCollagePhotos().size() > 1) {
                collageView.deleteCurrentPhoto();
                mActivity.hideMenu();
            }
        }
    }

    @Override
    public void show() {
        // Recomputed on every show because add and delete change the photo count; both swap and
        // delete are hidden for a single photo.
        view.findViewById(R.id.arrangement).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.delete).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        if (init) {
            // Skipped on the first show so it does not cut short the scroll started by the
            // one-shot layout listener.
            singleScrollView.scrollToStart();
        }
        init = true;
    }
}
